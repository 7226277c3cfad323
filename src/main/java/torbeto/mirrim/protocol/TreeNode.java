package torbeto.mirrim.protocol;

import java.util.Hashtable;

/**
 * Класс хранит древовидную структуру проперти
 */
public interface TreeNode extends KeyedValue {

    public int size();

    /**
     * Hashtable is a raw type here, so callers must cast keys and values. Hashtable also rejects
     * null keys and values.
     */
    public Hashtable getProperties();


    /**
     * получить родительский элемент
     * @return
     */
    public TreeNode getParent() ;


    /**
     * установить родительский элемент
     */
    public void setParent(TreeNode parent) ;

    /** очистить **/
    public void clear() ;

    /** добавить дочерний элемент **/
    public void addChild(TreeNode node) ;

    /** показать дочерний элемент **/
    public TreeNode findChild(String key) ;

    /** удалить дочерний элемент **/
    public void removeChild(TreeNode node);
}
