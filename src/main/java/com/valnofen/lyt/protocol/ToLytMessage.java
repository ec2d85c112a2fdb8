/*
 * Builds a command message for the LYT and turns it into bytes for a TCP connection. Callers
 * create it through createHeader or the constructor, set the command, device, parameters and
 * repetitions, then call sendMessage. sendMessage serializes through getSerializedMessage: a
 * 4-byte big-endian length, a 4-byte little-endian checksum, the fields inherited from LytMessage,
 * then five command bytes and the payload.
 */
package com.valnofen.lyt.protocol;

public class ToLytMessage extends LytMessage {
  byte[] parameters = new byte[2];
  byte command;
  byte device;
  byte address;
  byte esito;
  byte repetitions;

  /**
   * Adds 5 to length for command, device, the two parameter bytes and repetitions, which are the
   * bytes this class writes after the inherited fields.
   */
  public ToLytMessage() {
    super();
        /*
         * Il costruttore di questa classe prepara l' header da mandare a LYT E'
         * responsabile di calcolare la lunghezza dell' header
         */
    length += 5;
    command = 0;
    device = 0;
    address = 0;
    esito = 0;
    for (int i = 0; i < 2; i++)
      parameters[i] = 0;
    repetitions = 0;
  }

  public void setCommand(byte cmd) {
    command = cmd;
  }

  public void setDevice(byte dev) {
    device = dev;
  }

  public void setRepetitions(byte rep) {
    repetitions = rep;
  }

  /**
   * values must hold at least two bytes, and only the first two are copied.
   */
  public void set_parameters(byte[] values) {
    for (int i = 0; i < 2; i++)
      parameters[i] = values[i];
  }

  public void setAddress(byte value) {
    address = value;
  }

  public void setEsito(byte value) {
    esito = value;
  }

  public ByteArray getSerializedMessage() {
    ByteArray barray = null;
    byte[] data = null;
    int i, pos;
    // length must count the 4-byte checksum slot and every byte written after it, or the writes
    // overrun the array.
    data = new byte[length + 4];
    pos = 0;
    checksum = length;
    for (i = 0; i < 4; i++) {
      data[pos++] = (byte) (length >> 8 * (3 - i) & 0xff);
    }

    // leave room for the checksum, written at the end
    pos += 4;

    for (i = 0; i < code.length; i++) {
      checksum += (data[pos++] = code[i]) & 0xff;
    }

    for (i = 0; i < mazeId.length; i++) {
      checksum += (data[pos++] = mazeId[i]) & 0xff;
    }

    for (i = 0; i < unused.length; i++) {
      checksum += (data[pos++] = unused[i]) & 0xff;
    }

    checksum += (data[pos++] = command) & 0xff;
    checksum += (data[pos++] = device) & 0xff;

    for (i = 0; i < 2; i++) {
      checksum += (data[pos++] = parameters[i]) & 0xff;
    }

    checksum += (data[pos++] = repetitions) & 0xff;

    for (i = 0; i < dataLenght; i++) {
      checksum += (data[pos++] = dataArray[i]) & 0xff;
    }
    // Negating makes length plus all byte values plus checksum wrap to zero; a total of 320 gives
    // 0xFFFFFEC0, sent as C0 FE FF FF.
    checksum = (checksum ^ 0xFFFFFFFF) + 1;

    pos = 4;
    for (i = 0; i < 4; i++) {
      data[pos++] = (byte) (checksum >> i * 8 & 0xff);
    }

    barray = new ByteArray();
    barray.array = data;
    barray.length = length + 4;
    return barray;
  }

  public boolean sendMessage(LytConnection connection) {
    boolean bRet = false;
    ByteArray serialized = getSerializedMessage();
    bRet = connection.sendTcpData(serialized.array, serialized.length);

    return bRet;
  }

  public static ToLytMessage createHeader(byte cmd, byte dev) {
    byte[] parametri = {0, 0};
    // The parameters and the repetition count both start at zero.
    return preparaComando(cmd, dev, parametri, 0);
  }

  private static ToLytMessage preparaComando(byte command, int dev,
                                             byte[] parameters, int repetitionCount) {
    ToLytMessage m = new ToLytMessage();
    m.setCommand(command);
    m.setDevice((byte) dev);
    m.set_parameters(parameters);
    m.setRepetitions((byte) repetitionCount);
    return m;
  }
}
