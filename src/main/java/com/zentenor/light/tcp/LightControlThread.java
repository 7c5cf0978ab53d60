/*
 * Runs a background schedule loop that, about every 25 seconds, loads all on/off times per point
 * code from MysqlTool and compares each time's hour and minute with the clock. On a match it sends
 * an on or off command for that point through TCPServer.setLightState, which writes to the socket
 * held in TCPServer's static client map. start creates the MysqlTool before launching the thread,
 * so run depends on start having been called first.
 */
package com.zentenor.light.tcp;

import com.zentenor.light.entity.TimeStruct;
import com.zentenor.light.entity.TimeStructList;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LightControlThread implements Runnable {
    private Thread t;
    private String threadName;
    private MysqlTool mysqlTool;

    LightControlThread(String name) {
        threadName = name;
    }

    @Override
    public void run() {
        while (true) {
            try {
                // A new TCPServer per pass is enough, because setLightState reads the static
                // clients map that the listening server fills.
                TCPServer tcpServer = new TCPServer();
                HashMap<String, TimeStructList> timeStructListMap = mysqlTool.getAllTime();
                if (timeStructListMap != null) {
                    TimeStruct nowTimeStruct = getNowTimeStruct();
                    for (Map.Entry<String, TimeStructList> entry : timeStructListMap.entrySet()) {
                        TimeStructList timeStructList = entry.getValue();
                        // offTime is read with the same index i, so each point's offTime list must
                        // be at least as long as its onTime list.
                        for (int i = 0; i < timeStructList.onTime.size(); i++) {
                            if (timeStructList.onTime.get(i).hour == nowTimeStruct.hour){
                                if (timeStructList.onTime.get(i).min == nowTimeStruct.min){
                                    tcpServer.setLightState(entry.getKey(),true);
                                }
                            }
                            if (timeStructList.offTime.get(i).hour == nowTimeStruct.hour){
                                if (timeStructList.offTime.get(i).min == nowTimeStruct.min){
                                    tcpServer.setLightState(entry.getKey(),false);
                                }
                            }
                        }
                    }
                }

                // A 25-second pause is shorter than a minute, so every minute is checked. A
                // matching minute is seen two or three times, and its command is sent that often.
                Thread.sleep(25 * 1000);
            } catch (InterruptedException e) {
                System.out.println("Thread " + threadName + " interrupted.");
                break;
            }
        }
    }

    public void start() {
        System.out.println("Starting " + threadName);
        // Both guards make a repeated start reuse the existing MysqlTool and thread, so only one
        // loop runs per instance.
        if (mysqlTool == null) {
            mysqlTool = new MysqlTool();
        }
        if (t == null) {
            t = new Thread(this, threadName);
            t.start();
        }
    }


    /**
     * Formats the current time as "HH:mm" and splits it on the colon, so 07:05 becomes hour 7 and
     * minute 5 in the default time zone.
     */
    public TimeStruct getNowTimeStruct() {
        SimpleDateFormat sdf = new SimpleDateFormat();
        sdf.applyPattern("HH:mm");
        Date date = new Date();
        String[] nowTimeList = sdf.format(date).split(":");
        TimeStruct nowTimeStruct = new TimeStruct();
        nowTimeStruct.hour = Integer.valueOf(nowTimeList[0]);
        nowTimeStruct.min = Integer.valueOf(nowTimeList[1]);
        return nowTimeStruct;
    }

}
