package ru.briredor.client.network.tools;

/**
* Собирает строку из байтов, храня не более MAX_LOG_SIZE из них,
* но при этом помнит истинное количество вставленных байтов,
* даже если они уже не помещаются в массив
*/
class LastLine
{
    final int MAX_LOG_SIZE = 512;

    private int index;

    private byte[] line;

    public LastLine()
    {
        index = 0;
        line = new byte[MAX_LOG_SIZE];
    }

    void pushByte(byte b)
    {
        // Bytes past MAX_LOG_SIZE are dropped but still counted, so index keeps the true length.
        if (index < MAX_LOG_SIZE)
        {
            line[index] = b;
        }
        index++;
    }

    void reset()
    {
        // Old bytes can stay in the array, because only the first index bytes are ever read.
        index = 0;
    }

    String getAsString()
    {
        if (index == 0)
        {
            return "[empty line]";
        }
        if (index <= MAX_LOG_SIZE)
        {
            return new String(line, 0, index);
        }
        // For example, 600 pushed bytes give "[line length 600 bytes]".
        return "[line length " + index + " bytes]";
    }
}
