package ibi.jlink;

import java.io.IOException;

/**
 * Interface for performing connection management I/O.
 *
 */
public interface EdaCmIO {
    final static int ATTR_DOSYS01 = 0;
    final static int ATTR_NEEDP32 = 1;
    final static int ATTR_EXP80 = 2;

    void connect(String odinName, String nodeName, String userId,
            String password, int codePage,
            String encoding, boolean trusted)
            throws IOException, EdaException;

    /**
     * Closes the connection.
     *
     * @param edapcb
     *            The PCB in use with the connection.
     */
    void disconnect(EdaPcb edapcb) throws IOException;

    /**
     * Gets a boolean attribute.
     *
     * @return The boolean attribute value.
     * @param param
     *            The parameter to use.
     */
    boolean getBooleanAttribute(int param);

    /**
     * Gets the received data.
     *
     * @return The result object.
     */
    RT getData() throws EdaException;

    /**
     * Initialize data.
     *
     * @param edaEid the EdaEid object
     * @param edaPcb the EdaPcb object
     */
    void init(EdaEid edaEid, EdaPcb edaPcb) throws EdaException;

    /**
     * Sets the HQ server for a statement.
     *
     * @param edaStatement The statement to use.
     */
    void SetHQServer(EdaStatement edaStatement);

    void StopReading();

    /**
     * Sends data.
     *
     * @param packetClass
     *            Carries the class of the packet
     * @param packetData
     *            Carries the data in a byte array
     */
    void write(byte packetClass, byte[] packetData) throws IOException;

    void write(byte packetClass, byte[] packetData, String context)
            throws IOException;

    /**
     * Send a packet
     *
     * @param packetClass
     *            The type of packet
     * @param packetText
     *            The packet data
     */
    void write(byte packetClass, String packetText) throws IOException;
}
