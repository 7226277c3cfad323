package torbeto.mirrim.protocol;

import java.io.Serializable;

/**
 * Класс хранящий данные о ограничения связанные с
 * максимальным и минимальным размером сообщения
 *
 */
public class Limits implements Serializable,Measurable {
    /**
     * возвращает минимальный размер сообщения
     * @return
     */
    public int getMinSize() {
        return 300;
    }

    /**
     * возвращает максимальный размер сообщения
     * @return
     */
    public int getMaxSize() {
        return 4096;
    }

    /**
     * All three sizes are fixed constants, so instances hold no state. The size of 1000 lies
     * between the 300 minimum and the 4096 maximum.
     */
    public int getSize() {
        return 1000;
    }
}
