package torbeto.mirrim.protocol;

/**
 * Holds the key, IV, enable flag, start index and payload for one record. The constructor and
 * setters keep the caller's arrays as given, and the getters return those same arrays, so changes
 * on either side are shared.
 */
public class SecureRecord extends MirException {




    /**
     * The encrypt argument becomes the enabled flag and startIndex becomes count. Owner, id and
     * nameAlg go only to the superclass.
     */
    public SecureRecord(String owner, String id, String nameAlg, byte[] key, byte[] ivBytes, boolean encrypt, int startIndex, byte[] data) {
        super(owner, id, nameAlg);
        this.keyBytes = key;
        this.ivBytes = ivBytes;
        this.enabled = encrypt;
        this.count = startIndex;
        this.data = data;
    }


    /**
     * Получить данные
     * @return
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Получить байты вектора инициализации
     * @return
     */
    public byte[] getIvBytes() {
        return ivBytes;
    }

    /**
     * Получить байты ключа
     * @return
     */
    public byte[] getKeyBytes() {
        return keyBytes;
    }

    /**
     * Получить начальный индекс
     * @return
     */
    public int getCount() {
        return this.count;
    }

    /**
     * Включено ли шифрование
     * @return
     */
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Включить шифрование
     * @param enabled
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Установить данные
     * @param data
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * Установка вектора инициализации
     * @param ivBytes
     */
    public void setIvBytes(byte[] ivBytes) {
        this.ivBytes = ivBytes;
    }

    /**
     * Установка ключа
     * @param keyBytes
     */
    public void setKeyBytes(byte[] keyBytes) {
        this.keyBytes = keyBytes;
    }

    /**
     * Начальный индекс
     * @param count
     */
    public void setCount(int count) {
        this.count = count;
    }


    /**
     * The fields are package-private, so classes in this package can change them without going
     * through the setters.
     */
    boolean enabled;    byte[] data;  byte[] ivBytes;    byte[] keyBytes;    int count;
}
