/*
 * Routes raw payloads to a file, a TCP socket, or both, as a MegaRawdataConfig directs. The
 * constructor copies the settings and, for server output, connects a socket on a background
 * thread. addPayload keeps the first and latest payloads for computeDelta, writes to the socket
 * once connected, and with file output on buffers into totalList and starts batching. Each batch
 * fixes the buffered count, waits 4 s on the Timer thread, joins and removes that many entries,
 * and appends them to the file. completeTask then starts the next batch, so the chain runs until
 * the buffer is empty.
 */
package io.mega.megablelib;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class MegaRawdataManager{
    public Socket socket = null;
    public boolean isFileEnable;
    public String filename;
    public boolean isServerEnable;
    /**
     * Appended on the caller's thread while the Timer thread reads and removes entries, so a
     * copy-on-write list is used.
     */
    public CopyOnWriteArrayList<byte[]> totalList =  new CopyOnWriteArrayList<>();
    public int count = 0;

    public byte[] firstPayload;
    public byte[] currentPayload;

    public boolean isFirstPayload = true;

    /**
     * Volatile so the unsynchronised check in addPayload sees the reset made on the Timer thread.
     */
    public volatile boolean isProcessing;
    /**
     * One Timer thread, so file batches run one after another.
     */
    public Timer timer = new Timer();

    public MegaRawdataManager(MegaRawdataConfig config) {
        initRawdataConfig(config);
    }

    public int getCount() {
        return count;
    }

    public void addPayload(byte[] payload){
        if(isFirstPayload){
            firstPayload = payload;
            isFirstPayload = false;
        }
        count++;
        if(isFileEnable)
            totalList.add(payload);
        currentPayload = payload;

        // Sent on the caller's thread. Until the background connect completes, payloads are not
        // sent. A write error is printed; with file output on, the payload stays buffered.
        if(isServerEnable && socket != null && socket.isConnected()){
            try {
                socket.getOutputStream().write(payload);
            }catch (IOException e){
                e.printStackTrace();
            }
        }

        // A cheap check that avoids taking the lock while a batch is pending; processTask checks
        // again under the lock.
        if(!isProcessing) {
            if(isFileEnable){
                processTask();
            }
        }
    }

    // difference of the big-endian counters in the current and the first payload
    public int computeDelta(){
        if(firstPayload == null || currentPayload == null)
            return -1;
        // -1 means no delta is available.
        if(firstPayload.length < 20)
            return -1;
        // The first byte of the current payload selects where the counter sits: bytes 2–5,
        // otherwise 16–19. E.g. counters 100 and 160 give 60.
        if(currentPayload[0] == (byte) 0x60){
            int t1 = (firstPayload[2] & 0xff) << 24
                        | (firstPayload[3] & 0xff) << 16
                        | (firstPayload[4] & 0xff) << 8
                        | (firstPayload[5] & 0xff);

            int t2 = (currentPayload[2] & 0xff) << 24
                    | (currentPayload[3] & 0xff) << 16
                    | (currentPayload[4] & 0xff) << 8
                    | (currentPayload[5] & 0xff);
            return t2 - t1;
        }else{
            if(currentPayload.length < 20)
                return -1;
            int t1 = (firstPayload[16] & 0xff) << 24
                    | (firstPayload[17] & 0xff) << 16
                    | (firstPayload[18] & 0xff) << 8
                    | (firstPayload[19] & 0xff);

            int t2 = (currentPayload[16] & 0xff) << 24
                    | (currentPayload[17] & 0xff) << 16
                    | (currentPayload[18] & 0xff) << 8
                    | (currentPayload[19] & 0xff);
            return t2 - t1;
        }
    }

    public String getRawDataPath(){
        // Relative path; the name is fixed at construction.
        return "megaBle/rawData/" + filename;
    }

    public void closeSocket(){
        if(socket != null){
            try {
                // Shutting down output ends the stream for the peer before closing; close still
                // runs if that fails, and the null stops addPayload sending.
                socket.shutdownOutput();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            socket = null;
        }
    }


    /**
     * Removes the oldest len entries, the ones just combined; payloads added meanwhile stay for
     * the next batch.
     */
    private void clearPreviousData(int len) {
        if(len > 0)
            totalList.subList(0, len).clear();
    }

    /**
     * First pass sizes the result, second copies in list order, skipping nulls; e.g. arrays of 3
     * and 5 bytes give 8 bytes.
     */
    private byte[] combineByLength(List<byte[]> listBuffers, int bufferLength) {
        int size = 0;
        for (int i = 0; i < bufferLength; i++) {
            if (listBuffers.get(i) != null)
                size += listBuffers.get(i).length;
        }
        byte[] res = new byte[size];
        int off = 0;
        for (int i = 0; i < bufferLength; i++) {
            if (listBuffers.get(i) != null) {
                System.arraycopy(listBuffers.get(i), 0, res, off, listBuffers.get(i).length);
                off += listBuffers.get(i).length;
            }
        }
        return res;
    }

    // writes the buffered payloads to the file in batches, 4 s after scheduling
    private synchronized void processTask(){
        if(isProcessing)
            return;
        isProcessing = true;
        // Fixed now, so payloads arriving during the 4 s wait are left for the next batch.
        final int len = totalList.size();
        if(len == 0){
            isProcessing = false;
            return;
        }
        TimerTask task = new TimerTask(){
            @Override
            public void run() {
                try {
                    byte[] combined = combineByLength(getTotalList(MegaRawdataManager.this), len);
                    clearPayloads(MegaRawdataManager.this, len);
                    if(combined.length > 0)
                        UtilsFile.saveRawData(combined, getFilename(MegaRawdataManager.this), true);
                }catch (Exception e){
                    e.printStackTrace();
                }
                // Runs even after an exception; otherwise isProcessing would stay true and no
                // later batch would be scheduled.
                completeTask();
            }
        };
        timer.schedule(task, 4000);
    }

    /**
     * Clearing the flag first lets processTask schedule again; an empty buffer ends the chain.
     */
    private synchronized void completeTask(){
        isProcessing = false;
        processTask();
    }

    private void initRawdataConfig(final MegaRawdataConfig config){
        isFileEnable = config.isFileEnable();
        if(isFileEnable){
            String name = config.getFilename();
            if(name == null)
                name = UtilsFile.getRawFileName();
            filename = name;
        }
        isServerEnable = config.isServerEnable();
        if(config.isServerEnable()){
            socket = new Socket();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Blocks for up to 4000 ms on its own thread; if it fails, the socket
                        // stays unconnected and addPayload never sends.
                        socket.connect(new InetSocketAddress(config.getIp(), config.getPort()),4000);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * The static accessors below let the anonymous TimerTask reach the manager's fields and
     * private methods.
     */
    public static CopyOnWriteArrayList<byte[]> getTotalList(MegaRawdataManager manager) {
        return manager.totalList;
    }

    public static void clearPayloads(MegaRawdataManager manager, int len) {
        manager.clearPreviousData(len);
    }

    public static byte[] combinePayloads(MegaRawdataManager manager, List listBuffers, int bufferLength) {
        return manager.combineByLength(listBuffers, bufferLength);
    }

    public static void finishTask(MegaRawdataManager manager) {
        manager.completeTask();
    }

    public static String getFilename(MegaRawdataManager manager) {
        return manager.filename;
    }

    public static Socket getSocket(MegaRawdataManager manager) {
        return manager.socket;
    }

}
