package cn.evledex.pns.connect.worker;

import cn.evledex.pns.protocol.BinaryProtocol;

import java.io.OutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * A background task responsible for sending packets to the server.
 */

public class PacketWriter {

	private Connection connection;
    private final BlockingQueue<BinaryProtocol> queue;
	private Thread writerThread;
	private OutputStream writer;
	private boolean done;
	
    protected PacketWriter(Connection connection) {
    	// Holds at most 100 packets, served in arrival order. sendPacket blocks while it is full.
    	this.queue = new ArrayBlockingQueue<BinaryProtocol>(100, true);
        this.connection= connection;
        init();
    }
    
    protected void init() {
    	writer =connection.mWriter;
    	done = false;
    	
        writerThread = new Thread() {  
        	@Override  
            public void run() {  
        		writePackets(this);
            }  
        };
        writerThread.setName("Rich push Packet Writer ");
        writerThread.setDaemon(true);
    }

    void setWriter(OutputStream writer) {
    	this.writer = writer;
    }
    
    
    /**
     * Sends the specified packet to the server.
     *
     * @param packet the message to send.
     */
    public void sendPacket(BinaryProtocol packet) {
        // Once done is set, packets are dropped without notice.
        if (!done) {
            // Add the packet to the outbound queue, which will be processed
            // by another thread.
            try {
				queue.put(packet);
			} catch (InterruptedException e) {				
				e.printStackTrace();
				// An interrupt while waiting for space drops the packet.
				return;
			}
            // Process packet writer thread
            synchronized (queue) {
                // Wakes nextPacket, which waits on the queue monitor when it finds nothing to
                // poll.
                queue.notifyAll();
            }
            
        }
    }
    /**
     * start up
     */
    public void startup(){
        writerThread.start();
    }

    void cleanup() {
    }
    
    /**
     * Returns the next available packet from the queue for writting.
     *
     * @return the next packet for writting.
     */
    private BinaryProtocol nextPacket() {
    	BinaryProtocol packet = null;
        // Wait until there's a packet or we're done.
        while (!done && (packet = queue.poll()) == null) {
            try {
                synchronized (queue) {
                    // sendPacket and shutdown notify under this lock, so look again before waiting.
                    if (!done && queue.isEmpty()) {
                        queue.wait();
                    }
                }
            }
            catch (InterruptedException ie) {
                // Do nothing
            }
        }
        return packet;
    }

    /**
     * Shuts the packet writer down.
     */
    public void shutdown() {
        done = true;
        synchronized (queue) {
            queue.notifyAll();
        }
    }

    /**
     * Method for a background task for sending
     * messages to server.
     */
    private void writePackets(Thread thisThread) {       	
    	BinaryProtocol packet = null;       	
        try {
            // Write out packets from the outbound queue.
            while (!done && writerThread == thisThread) {
                packet = nextPacket();
                // A packet that fails to encode is skipped, not retried.
                if(packet!=null && packet.asBinary())
                {
                	// Locking on the stream keeps each packet's bytes from interleaving with other
                	// writes made under the same lock.
                	synchronized (writer) {
                		writer.write(packet.data);
                		writer.flush();
					}
                }
            }
            // Flush out the rest of the queue. If the queue is extremely large, it's possible
            // we won't have time to entirely flush it before the socket is forced closed
            // by the shutdown process.
           
            try {
            	synchronized (writer) {
            		
            		// Packets still queued at shutdown are written in one pass with a single
            		// flush.
            		while(!queue.isEmpty()){
            			packet = queue.remove();
            			if (packet != null&& packet.asBinary()) {
            				writer.write(packet.data);
            			}
            		}
            		writer.flush();			
            	}
            }  catch (Exception e) {
            	e.printStackTrace();
            	queue.clear();
            }
        }
        catch (Exception e) {
            // Only the first failure is reported. Setting done also stops sendPacket from queuing
            // more.
            if (!done) {
                done = true;
                connection.notifyConnectionError(e);
            }
        }
    }

}
