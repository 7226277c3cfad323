package torbeto.mirrim.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * сообщение системное ок
 */
public class SystemOkMessage extends Message2 {

    /**
     * создать системное ок сообщение
     */
    public SystemOkMessage() {
        // Type 11 must match the byte that writeTo appends, or the two sides disagree.
        messageType = 11;
    }

    /**
     * системное ок не имеет параметров
     * в потоке
     *
     * @param dis
     * @throws PageEntry
     * @throws IOException
     */
    @Override
    protected void readPayload(DataInputStream dis) throws PageEntry, IOException {
    }

    /**
     * Установить поля в начальное состояние
     */
    @Override
    public void reset() {
    }

    /**
     * вывести строку
     *
     * @return
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("System Ok Message");
        return sb.toString();
    }

    /**
     * Записать информацию в байтовый поток
     *
     * @param os
     * @throws IOException
     */
    @Override
    public void writeTo(final OutputStream os) throws IOException {
        // Base content is written first and the single type byte 11 follows. This message has no
        // payload beyond that byte, which is why readPayload reads nothing.
        super.writeTo(os);
        // 11 это SYSTEM_OK
        os.write(11);
    }

}
