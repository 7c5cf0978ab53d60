/*
 * Runs a TCP server for lighting devices. Each accepted socket is tied to a point code looked up
 * from its IP, kept in the static clients map and read byte by byte through a Parser whose packets
 * update the point's stored state. setLightState and setAllLightState write command frames to that
 * same map, and the static LightControlThread reaches it through its own TCPServer instances.
 * startRun must run before start, because start binds to myPort and uses the clientRunner and
 * mysqlTool that startRun creates. Each connection has its own daemon thread; on a read failure
 * the socket is closed, marked offline in MysqlTool and removed from the map.
 */
package com.zentenor.light.tcp;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class TCPServer {
    /**
     * Fixed command frames that setLightState and setAllLightState write to a device socket byte
     * for byte.
     */
    byte[] cmdTurnOn = {0x24, 0x58, 0x5a, 03, 00, 10, 00, 04, 03, 06, 00, 02, 00, 01,-24, 40};
    byte[] cmdTurnOff = {0x24, 0x58, 0x5a, 03, 00, 10, 00, 04, 03, 06, 00, 02, 00, 00,-39,-24};
    byte[] cmdStatusRequest = {0x24, 0x58, 0x5a, 03,00,10,0,0,3,3,0,3,0,12,-76,45};

    private MysqlTool mysqlTool;
    private String hostAddress;
    private int myPort;
    private ServerSocket myServerSocket;
    private Thread myThread;

    private OnRequestListener requestListener;
    private OnResponseListener responseListener;
    private OnSocketChange socketChangeListener;
    private ClientRunner clientRunner;

    /**
     * Keyed by point code, so a device that reconnects with the same code replaces its earlier
     * socket. Code that iterates the map must hold its lock, as setAllLightState does.
     */
    public static Map<String, Socket> clients = Collections.synchronizedMap(new HashMap<>());
    /**
     * The scheduler is static and shared by every TCPServer. Because LightControlThread.start
     * checks for an existing thread, a second startRun does not start another loop.
     */
    public static LightControlThread lightControlThread = new LightControlThread("LightControlThread");

    public Map<String, Socket> getClients() {
        return clients;
    }

    public void startRun(int port) {
        this.hostAddress = null;
        this.myPort = port;
        this.mysqlTool = new MysqlTool();
        clientRunner = new ClientRunner();
        lightControlThread.start();
    }

    /**
     * One runner serves all connections. requestCount numbers each worker thread, and code holds
     * the point code of the most recent connection.
     */
    public static class ClientRunner {
        private long requestCount;
        public String code;

        public void exec(Runnable code) {
            this.requestCount++;
            Thread t = new Thread(code);
            // Daemon threads do not keep the JVM running once all non-daemon threads have
            // finished.
            t.setDaemon(true);
            t.setName("TcpServer thread (#" + this.requestCount + ")");
            t.start();
        }
    }

    private static final void safeClose(ServerSocket serverSocket) {
        if (serverSocket != null) {
            try {
                serverSocket.close();
            } catch (IOException e) {

            }
        }
    }

    private static final void safeClose(Socket socket) {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {

            }
        }
    }
    private static void safeClose(InputStream is) {
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {

            }
        }
    }
    private static final void safeClose(PrintWriter writer) {
        writer.close();

    }
    public void start() {
        try {
            this.myServerSocket = new ServerSocket();
            this.myServerSocket.bind(this.hostAddress != null
                    ? new InetSocketAddress(this.hostAddress, this.myPort)
                    : new InetSocketAddress(this.myPort));
        } catch (IOException e) {
            System.out.println("端口被占用");
            safeClose(this.myServerSocket);
        }
        this.myThread = new Thread(new Runnable() {
            public void run() {
                // Loops until the server socket is closed. When stop closes it, accept throws, the
                // error is printed, and the loop condition then ends the thread.
                do {
                    try {
                        final Socket finalAccept = myServerSocket.accept();
                        clientRunner.exec(() -> {
                            InputStream inputStream = null;
                            String pointCode = null;
                            Parser parser = new Parser();
                            try {
                                inputStream = finalAccept.getInputStream();
                                // The remote address prints as a slash, the host and ":port", so
                                // the text between the leading slash and the first colon is taken
                                // as the IP used to find the point code.
                                String remoteAddress = finalAccept.getRemoteSocketAddress().toString();
                                int j = remoteAddress.indexOf(":");
                                String ip = remoteAddress.substring(1,j);
                                pointCode = mysqlTool.getPointCodeByIp(ip);
                                System.out.println(pointCode + "   " + ip);
                                // The socket is registered and the point is marked online before
                                // any bytes are read, so commands can be sent to the device at
                                // once.
                                clients.put(pointCode, finalAccept);
                                mysqlTool.updateOnlineByPointCode(pointCode,true);
                                System.out.println(pointCode +" connected successfully，The number of online is："+clients.size());
                                clientRunner.code = pointCode;
                                int disConnectCount = 0;
                                while (!finalAccept.isClosed()) {
                                    Packet packet = null;
                                    do {
                                        // read returns -1 at end of stream. More than five -1
                                        // results in a row raise an IOException that leads to the
                                        // cleanup below, and any other byte resets the count. The
                                        // byte goes to the parser in both cases.
                                        byte resData = (byte)inputStream.read();
                                        if (resData==-1)
                                        {
                                            disConnectCount++;
                                            if (disConnectCount > 5)
                                            {
                                                throw new IOException();
                                            }
                                        }
                                        else
                                        {
                                            disConnectCount = 0;
                                        }
                                        packet = parser.message_parse_char(resData);
                                    } while (packet == null);
                                    byte[] bytes = new byte[packet.len + 6];
                                    // A type 0x02 frame with length 12 is answered with the buffer
                                    // above, which holds len + 6 = 18 bytes.
                                    if (packet.type == 0x02 && packet.len == 0x000C){
                                        finalAccept.getOutputStream().write(bytes, 0, bytes.length);
                                    }
                                    else if (packet.type == 0x03 && packet.len == 0x001F){
                                        if (packet.payload.getData().get(6) == 1){
                                            mysqlTool.updateLightStateByPointCode(pointCode,true);
                                        }else if (packet.payload.getData().get(6) == 0){
                                            mysqlTool.updateLightStateByPointCode(pointCode,false);
                                        }
                                        System.out.println(pointCode + " point device state is:" + packet.payload.getData().get(6));
                                    }else if (packet.type == 0x03 && packet.len == 0x000A){
                                        if (packet.payload.getData().get(7) == 1){
                                            mysqlTool.updateLightStateByPointCode(pointCode,true);
                                        }else if (packet.payload.getData().get(7) == 0){
                                            mysqlTool.updateLightStateByPointCode(pointCode,false);
                                        }
                                        System.out.println(pointCode + " point device state is:" + packet.payload.getData().get(7));
                                    }
                                }
                            } catch (IOException e) {
                                // Cleanup closes the stream and socket, marks the point offline,
                                // and then drops it from the map so commands no longer target it.
                                e.printStackTrace();
                                System.out.println("device outLine...");
                                safeClose(inputStream);
                                safeClose(finalAccept);
                                mysqlTool.updateOnlineByPointCode(pointCode,false);
                                removeSocket(pointCode);
                            }
                        });
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } while (!myServerSocket.isClosed());
            }
        });

        this.myThread.setDaemon(true);
        this.myThread.setName("TcpServer Main Listener");
        this.myThread.start();
    }

    private boolean isConnected(Socket socket){
        try {
            socket.sendUrgentData(0xFF);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    private synchronized void removeSocket(String code) {
        clients.remove(code);
    }

    /**
     * Closing the server socket ends the listener loop, and join then waits for that thread to
     * exit.
     */
    public void stop() {
        try {
            safeClose(this.myServerSocket);
            if (this.myThread != null) {
                this.myThread.join();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * start must have run first, because myThread is joined here without a null check.
     */
    public void waitServerStop() {
        try {
            this.myThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public interface OnResponseListener {
        String onResponseListener(String response);
    }

    public interface OnRequestListener {
        String onRequestListener(String request);
    }

    public void setOnRequestListener(OnRequestListener listener) {
        this.requestListener = listener;
    }

    public void setOnResponseListener(OnResponseListener listener) {
        this.responseListener = listener;
    }

    public interface OnSocketChange {
        void onSocketChange(Set<String> pointCodes);
    }

    public void setOnSocketChange(OnSocketChange listener) {
        this.socketChangeListener = listener;
    }

    /**
     * Returns false when no device is connected, the code has no socket, or the write fails.
     * Returns true only after the on or off frame has been written.
     */
    public boolean setLightState(String pointCode, boolean state){
        try {
            if(clients.size() <= 0){
                return false;
            } else {
                Socket socket =  clients.get(pointCode);
                if (socket == null){
                    return false;
                }else {
                    if (state == true){
                        socket.getOutputStream().write(cmdTurnOn,0,cmdTurnOn.length);
                    }else {
                        socket.getOutputStream().write(cmdTurnOff,0,cmdTurnOff.length);
                    }
                    return true;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns true after the frame is written to every connected socket. An empty map or a failed
     * write returns false, and a failed write stops the loop, so the sockets after it are skipped.
     */
    public boolean setAllLightState(boolean state){
        try {
            if (clients.size() > 0){
                // Iterating the entry set of a synchronizedMap needs the map's own lock, which
                // also holds off puts and removes from connection threads during the loop.
                synchronized (clients) {
                    for (Map.Entry<String,Socket> entry: clients.entrySet()) {
                        Socket socket = entry.getValue();
                        if (state == true){
                            socket.getOutputStream().write(cmdTurnOn,0,cmdTurnOn.length);
                        }else {
                            socket.getOutputStream().write(cmdTurnOff,0,cmdTurnOff.length);
                        }
                    }
                }
                return true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }
}
