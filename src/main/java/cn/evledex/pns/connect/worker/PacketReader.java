package cn.evledex.pns.connect.worker;

import cn.evledex.pns.helper.PNSLoger;
import cn.evledex.pns.protocol.BinaryProtocol;
import cn.evledex.pns.util.ByteUtil;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Semaphore;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A background task for reading packets from the inputStream of a socket.
 */
public class PacketReader {
	
	private static final String TAG ="packreader";
	
    private ExecutorService listenerExecutor;
	private Connection connection;
	private Thread readerThread;
	private InputStream reader;
	private Semaphore connectionSemaphore;
	private boolean done;

	protected PacketReader(Connection connection) {
        this.connection = connection;
        init();
    }

    protected void init() {
    	done = false;
    	reader =connection.mReader;            
        readerThread = new Thread() {
        	@Override  
        	public void run() { 
            connectionSemaphore.release();
            parsePackets(this); 
            }            
        };  
        readerThread.setName("Rich push Packet Reader");
        readerThread.setDaemon(true);
        // Create an executor to deliver incoming packets to listeners. We'll use a single
        // thread with an unbounded queue.     
        listenerExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {

            public Thread newThread(Runnable runnable) {
                Thread thread = new Thread(runnable, "Rich push Listener Processor");
                thread.setDaemon(true);
                return thread;
            }
        });
    }

    /**
     * Starts the reader thread.
     */
    public void startup() {    	
    	connectionSemaphore= new Semaphore(1);
        readerThread.start();
        // Block for up to 15 seconds unless the semaphore gets released.
        try {
			// The first acquire takes the only permit at once, so tryAcquire then waits until the
			// reader thread releases it as it starts, or at most 15 seconds.
			connectionSemaphore.acquire();
			connectionSemaphore.tryAcquire(15000, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
		}
    }
    
    /**
     * Shuts the packet reader down.
     */
    public void shutdown() {
        // Set before closing down so the read failure that follows is not reported as a connection
        // error.
        done = true;
        listenerExecutor.shutdown();
        cleanup();
    }
    /**
     * Clears the packet collectors of the connection.
     */
    void cleanup() {
    	connection.collectors.clear();
    	PNSLoger.d(TAG, "cleanup-----"+connection.collectors);
    }
    
    /**
     * Hands the packet to every collector and sends back any response they produce.
     */
    private void processPacket(BinaryProtocol packet) {
    	if(null==packet){
    		return;
    	}
    	PNSLoger.d(TAG, "process:"+packet.cmd);
        
    	// With no collectors registered, one is added so the packet still has a handler.
    	if(connection.getPacketCollectors().size()==0){
    		PNSLoger.d(TAG, "connection.addCollector");
    		connection.addCollector();
    	}        
        for (PacketCollector collector : connection.getPacketCollectors()) {
        	BinaryProtocol resp=null;
            if((resp=collector.processPacket(packet))!=null)
            {            	
            	// Each collector may answer, and every non-null answer goes back to the server.
            	connection.sendPacket(resp);
            	PNSLoger.d(TAG, "sendresp:");
            }
        }
    }
    /**
     * Parse top-level packets in order to process them further.
     * Each packet starts with a two byte length that includes itself.
     */    
    public void parsePackets(Thread thread) {
        byte[] lengtharr = new byte[2];
    	byte[] buff = null;
    	int length=3;
    	
        try {
            // The loop runs only while this thread is still the current reader. init() replaces
            // readerThread, so an older thread exits after its current packet.
            do {
            	// Getting fewer than two bytes from this read, including at end of stream, ends
            	// the reader.
            	if(reader.read(lengtharr, 0, 2)!=2)
            	{
            		throw new Exception("read is error");
            	}
            	length=ByteUtil.byte2short(lengtharr, 0);
            	// The length counts its own two bytes, so 2 means an empty body and a 10-byte
            	// packet has 8 bytes of body.
            	if(length<2)
            	{
            		throw new Exception("invalid packet length:"+length);
            	}
                buff = new byte[length]; 
                // The length bytes are kept in the buffer so body offsets match the wire layout,
                // with the command at offset 2.
                System.arraycopy(lengtharr, 0, buff, 0, 2);               
                // read may return fewer bytes than asked, so keep reading until the whole packet
                // is in.
                for(int i=2; i<length ;){
                	int n=reader.read(buff, i, length-i);
                	if(n<0)
                	{
                		throw new Exception("read is error");
                	}
                	i+=n;
                }
                processPacket(PacketProcess.processOneMessage(buff));
            } while(thread == readerThread);
        }
        catch (Exception e) {
        	PNSLoger.mustShowMsg(TAG, "error:"+e);
        	e.printStackTrace();
            if (!done) {
            	connection.notifyConnectionError(e);
            }
        }
    }


}
