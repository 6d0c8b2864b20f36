/*
 * Frames packets over a socket. receive reads a 4-byte header, optionally a 4-byte length, then
 * the payload, and maps the wire type flags to NGPacket type bits. send writes an 8-byte header
 * with a 4-byte length, followed by the payload. Output goes through a 32 KB buffer that send
 * flushes only for compressed, disconnect and signal packets. disconnect flushes, half-closes the
 * output and drains the input before closing everything.
 */
package ibi.ngxxj;

import ibi.trace.ibtrace;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;

/**
 * NGStream offers stream for sending and receiving data from given server.
 */
public class NGStream {

    Socket socket;
    BufferedOutputStream bos;
    DataInputStream dis;

    /**
     * Wraps both socket streams once; failure to obtain either stream is reported as NGException.
     */
    public NGStream(Socket s) throws NGException {

        socket = s;
        try {
            bos = new BufferedOutputStream(socket.getOutputStream(),32768);
            dis = new DataInputStream(socket.getInputStream());
            if (ibtrace.traceon) {
                ibtrace.println("");
            }
        } catch (IOException _e) {
            ibtrace.println(_e);
            throw new NGException(_e.getMessage());
        }
    }


    /** Receives data from the remote server.
     * @throws ibi.ngxxj.NGException if the packet cannot be read
     * @return the received packet
     */
    public NGPacket receive() throws NGException {
        try {
            // The header is a 2-byte unsigned total size, a 1-byte version and a 1-byte type, read
            // big-endian.
            int size_of_receive = dis.readUnsignedShort(); //read one chunk from input stream
            int version = dis.readUnsignedByte();
            int type_of_receive = dis.readUnsignedByte();
            // For NG_OPPAKVER the payload length is the header size minus NG_OPPAKSIZE.
            // NG_OPPAKVER_E instead carries an explicit 4-byte length, which can be negative and
            // is rejected below.
            int leng = 0;
            byte[] data;
            //check if odin packet version is well
            if (version == NGOdinUtil.NG_OPPAKVER)
                leng = size_of_receive - NGOdinUtil.NG_OPPAKSIZE;
            else if (version == NGOdinUtil.NG_OPPAKVER_E)
                leng = dis.readInt();
            else {
                if (ibtrace.traceon) {
                    ibtrace.println("invalid odin version " + version);
                }
                throw new NGException("invalid odin version " + version);
            }
            if (leng < 0) {
                if (ibtrace.traceon) {
                    ibtrace.println("invalid packet length " + leng);
                }
                throw new NGException("invalid packet length " + leng);
            }
            //read what is remaining
            ByteArrayOutputStream buf = new ByteArrayOutputStream(Math.min(leng, 32768));
            // Reads exactly leng bytes in pieces of at most 32768, since read may return fewer
            // bytes than asked. For example, leng 70000 takes at least three reads (32768, 32768,
            // 4464). A premature end of stream becomes EOFException and is reported as
            // NGException.
            if (leng > 0) {
                byte[] chunk = new byte[Math.min(leng, 32768)];
                int rc; // Return Code
                int rbytes  = 0;
                while (leng-rbytes > 0) { // Loop until more data to read
                    rc     = dis.read(chunk,0,Math.min(chunk.length,leng-rbytes));
                    if (ibtrace.traceon) {
                        ibtrace.println("ibi.ngxxj.NGStream.receive() Read "
                            + rc + "bytes from input stream.");
                    }
                    if (rc<0) throw new EOFException("end of stream after " + rbytes + " bytes");
                    if (rc>0) { // If we read something, then accumlate
                        buf.write(chunk,0,rc);
                        rbytes += rc ;
                    }
                       
                }
            }
            data = buf.toByteArray();
            int rtype = 0;
            // Wire flag 0x10 marks a compressed payload and becomes bit 0x80 of the packet type,
            // the same bit send tests.
            if ((type_of_receive & 16) != 0) {
                type_of_receive = type_of_receive & ~16;
                rtype |= 0x80; // compressed packet
            }
            //clear data in and out
            type_of_receive = type_of_receive & ~NGOdinUtil.NG_OPFENCR;
            type_of_receive = type_of_receive & ~NGOdinUtil.NG_OPFCMPR;
            // A reserved packet is discarded and the next one is read by a recursive call. An
            // unknown type still returns a packet that carries only the compression bit, if set.
            if (type_of_receive == NGOdinUtil.NG_OPFRESERVED)
                return receive(); //receive next packet
            else if (type_of_receive == NGOdinUtil.NG_OPFCONNECT)
                rtype |= NGPacket.NG_CONNECT;
            else if (type_of_receive == NGOdinUtil.NG_OPFDISCONNECT)
                rtype |= NGPacket.NG_DISC;
            else if (type_of_receive == NGOdinUtil.NG_OPFMESSAGE)
                rtype |= NGPacket.NG_MESSAGE;
            else if (type_of_receive == NGOdinUtil.NG_OPFSIGNAL)
                rtype |= NGPacket.NG_SIGNAL;
            return new NGPacket(data, rtype, version);
        } catch (IOException _e) {
            ibtrace.println(_e);
            throw new NGException("ibi.ngxxj.NGStream.receive() unable to read "
                                  + _e.getMessage());
        }
    }

    public void send(NGPacket packet) throws NGException {

        // The header layout is two zero bytes, the version, the flags, then the payload length as
        // 4 big-endian bytes; e.g. a 40000-byte payload gives 0, 0, 0x9C, 0x40 in positions 4 to
        // 7.
        byte[] hdr = new byte[8];   //8 bytes
        int ptype = packet.getType();
        int fpack = 0;
        boolean force_flush = false;

        if ((ptype & 0x80) != 0) { // compressed packet
            fpack |= 0x10;
            force_flush = true;
        }

        // If several type bits are set, disconnect wins over message and message over signal,
        // because only one wire type is encoded.
        if ((ptype & NGPacket.NG_DISC) != 0) {
            force_flush = true;
            fpack |= NGOdinUtil.NG_OPFDISCONNECT;
        } else if ((ptype & NGPacket.NG_MESSAGE) != 0)
            fpack |= NGOdinUtil.NG_OPFMESSAGE;
        else if ((ptype & NGPacket.NG_SIGNAL) != 0) {
            fpack |= NGOdinUtil.NG_OPFSIGNAL;
            force_flush = true;
        }

        hdr[0] = 0;
        hdr[1] = 0;
        hdr[2] = (byte) ((packet.getVersion()));
        hdr[3] = (byte) fpack;
        hdr[4] = (byte) (packet.getDataLen() >> 24); //data length
        hdr[5] = (byte) ((packet.getDataLen() >> 16) & 0xff);
        hdr[6] = (byte) ((packet.getDataLen() >> 8) & 0xff);
        hdr[7] = (byte) (packet.getDataLen() & 0xff) ;
        //
        try {
            bos.write(hdr,0, hdr.length );
            if (ibtrace.traceon)
                ibtrace.println("ibi.ngxxj.NGStream.send() written "+hdr.length+" bytes to out stream.");
            
            if (packet.getDataLen()>0) {
                bos.write(packet.getData(),0, packet.getDataLen());
            }
            // Message packets stay in the buffer until it fills or a later flush. Compressed,
            // disconnect and signal packets push everything out at once.
            if (force_flush==true) {
                bos.flush();
            }
        } catch(IOException _e) {
            ibtrace.println(_e);
            throw new NGException("ibi.ngxxj.NGStream.send() unable to write to output socket "
                                  + _e.getMessage());
        }
    }

    /**
     * Disconnects open socket.
     */
    public void disconnect() {

        try {
            bos.flush();            
            try {
                // Half-closing the output tells the peer no more data follows. The loop then reads
                // and discards input until read returns -1, blocking until the peer closes.
                socket.shutdownOutput();
                byte[] tmp = new byte[16];
                // See if input has finished
                // Block until socket disconnected at other end
                for(int r=0;r>=0;r=dis.read(tmp));
                    

            } catch (IOException _c) {
                // Reaching here skips the rest of the drain, and execution goes on to close the
                // streams and the socket.
                ; // Ignore.  It is possible output is also shutdown
                
            }

            bos.close();
            dis.close();
            socket.close();
            if(ibtrace.traceon) ibtrace.println("ibi.ngxxj.NGStream.disconnect() Successfully disconnected.");
        }
        catch(IOException ioe) {
            if(ibtrace.traceon) ibtrace.println("ibi.ngxxj.NGStream.disconnect() failed.");
            ibtrace.println(ioe);
            // Reached when the flush or a close fails; the socket is closed and any further error
            // is ignored, so no IOException leaves disconnect.
            try { socket.close(); } catch (IOException _c) { } // closes both streams too
        }
    }

}
