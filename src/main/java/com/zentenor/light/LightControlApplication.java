/*
 * Boots the Spring application, then keeps a TCPServer running in an endless loop. Each pass
 * builds a new server, calls startRun with 7003, registers three listeners, starts it and waits in
 * waitServerStop. When that returns, it sleeps one second, logs a restart notice and begins again.
 * The request and response listeners hand their input back unchanged, and the socket-change
 * listener prints the set of online clients.
 */
package com.zentenor.light;

import com.zentenor.light.tcp.TCPServer;

import java.util.Set;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication
public class LightControlApplication {

    /**
     * Holds the server of the current pass; each loop iteration replaces it with a new instance.
     */
    static TCPServer tcpServer = null;

    public static void main(String[] args) {

        SpringApplication.run(LightControlApplication.class, args);

        while (true) {

            tcpServer = new TCPServer();
            tcpServer.startRun(7003);
            tcpServer.setOnRequestListener(new TCPServer.OnRequestListener() {
                @Override
                public String onRequestListener(String request) {
                    return request;
                }
            });
            tcpServer.setOnResponseListener(new TCPServer.OnResponseListener() {
                @Override
                public String onResponseListener(String response) {
                    return response;
                }
            });

            tcpServer.setOnSocketChange(new TCPServer.OnSocketChange() {
                @Override
                public void onSocketChange(Set<String> devs) {
                    System.out.print("List of online clients:  ");
                    for (String dev : devs) {
                        System.out.print(dev + "    ");
                    }
                    System.out.println();
                }
            });

            tcpServer.start();
            System.out.println("Service started");

            tcpServer.waitServerStop();
            // 等待服务端结束
            try {
                // An interrupt is printed and ignored, so the loop still goes on to restart the
                // server.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            System.out.println("The service is abnormally shut down and being restarted...");

        }
    }
}
