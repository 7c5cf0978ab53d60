/*
 * Runs a TCPServer on a free port beside the Spring context and drives it through real loopback
 * sockets that act as devices. Each device binds its own local address, matching the IP stored for
 * its point. connectDevice and disconnect wait until the online flag changes. Raw frames are built
 * by frame, and commands are read back as 16-byte blocks and compared with cmdTurnOn or
 * cmdTurnOff. The tests cover the byte parser, state reports, per-device framing, a taken port and
 * switching at stored times.
 */
package com.zentenor.light.tcp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.zentenor.light.dao.LightPointDao;
import com.zentenor.light.dao.LightTimeListDao;
import com.zentenor.light.entity.DevTime;
import com.zentenor.light.service.LightPointService;
import com.zentenor.light.service.LightTimeListService;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class TCPServerTest {

    /**
     * Static and started once in startServer, so every test shares one server and port while the
     * tables are reset per test.
     */
    private static final TCPServer tcpServer = new TCPServer();
    private static int port;

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private LightPointDao lightPointDao;
    @Autowired
    private LightTimeListDao lightTimeListDao;
    @Autowired
    private LightPointService lightPointService;
    @Autowired
    private LightTimeListService lightTimeListService;

    @BeforeAll
    static void startServer() throws IOException {
        // Port 0 lets the OS pick a free port. The socket closes before the server binds that
        // port, so it is only likely to still be free.
        try (ServerSocket freePort = new ServerSocket(0)) {
            port = freePort.getLocalPort();
        }
        tcpServer.startRun(port);
        tcpServer.start();
    }

    @BeforeEach
    void emptyTables() {
        lightTimeListDao.deleteAll();
        lightPointDao.deleteAll();
    }

    /**
     * Polls up to 50 times, 100 ms apart (about five seconds), then asserts once more, so a
     * condition that is still false fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 50 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * The point is stored before connecting, and the socket's local address is bound to ip. The
     * 30-second read timeout makes readNBytes throw instead of hanging when no command arrives.
     */
    private Socket connectDevice(String pointCode, String ip) throws Exception {
        lightPointService.addLightPoint(pointCode, "lamp", ip);
        Socket device = new Socket(InetAddress.getLoopbackAddress(), port, InetAddress.getByName(ip), 0);
        device.setSoTimeout(30000);
        // online is null for a new point, so Boolean.TRUE.equals avoids unboxing null while
        // waiting.
        await(() -> Boolean.TRUE.equals(lightPointService.getOnlineByPointCode(pointCode)));
        return device;
    }

    private void disconnect(Socket device, String pointCode) throws Exception {
        device.close();
        await(() -> Boolean.FALSE.equals(lightPointService.getOnlineByPointCode(pointCode)));
    }

    /**
     * Builds "$XZ", the type byte, a two-byte length with only the low byte set (so len must be
     * below 256), and then len zero payload bytes except payload[index] = value. Example: frame(3,
     * 10, 7, 1) is 16 bytes with byte 13 set to 1.
     */
    private static byte[] frame(int type, int len, int index, int value) {
        byte[] frame = new byte[6 + len];
        frame[0] = '$';
        frame[1] = 'X';
        frame[2] = 'Z';
        frame[3] = (byte) type;
        frame[5] = (byte) len;
        frame[6 + index] = (byte) value;
        return frame;
    }

    @Test
    void parserGivesFrameAtLastPayloadByte() {
        Parser parser = new Parser();
        // The leading 7 comes before the $XZ marker. Type 3, length 0x0002 and payload 5, 9
        // follow, and only the final byte may produce a packet.
        byte[] bytes = {7, '$', 'X', 'Z', 3, 0, 2, 5, 9};
        for (int i = 0; i < bytes.length - 1; i++) {
            assertNull(parser.message_parse_char(bytes[i]));
        }
        Packet packet = parser.message_parse_char(bytes[bytes.length - 1]);
        assertEquals(3, packet.type);
        assertEquals(2, packet.len);
        assertEquals(List.of((byte) 5, (byte) 9), packet.payload.getData());
    }

    @Test
    void deviceGoesOnlineReportsStateAndIsSwitched() throws Exception {
        Socket device = connectDevice("P1", "127.0.0.1");
        // The test expects this length-10 frame, with payload byte 7 set to 1, to report the light
        // on, and the length-31 frame with byte 6 set to 0 to report it off.
        device.getOutputStream().write(frame(3, 10, 7, 1));
        await(() -> lightPointService.getStateByCode("P1"));
        device.getOutputStream().write(frame(3, 31, 6, 0));
        await(() -> !lightPointService.getStateByCode("P1"));

        mockMvc.perform(post("/setLightStatByPointCode").param("pointCode", "P1").param("state", "true"));
        // Switching over HTTP must push exactly the 16 bytes of cmdTurnOn to this socket.
        assertArrayEquals(tcpServer.cmdTurnOn, device.getInputStream().readNBytes(16));
        disconnect(device, "P1");
    }

    @Test
    void disconnectMarksOnlyThatDeviceOffline() throws Exception {
        Socket first = connectDevice("P1", "127.0.0.1");
        Socket second = connectDevice("P2", "127.0.0.2");
        disconnect(first, "P1");
        // After P1 leaves, P2 must stay online and still accept a direct switch command.
        assertTrue(lightPointService.getOnlineByPointCode("P2"));
        assertTrue(tcpServer.setLightState("P2", false));
        assertArrayEquals(tcpServer.cmdTurnOff, second.getInputStream().readNBytes(16));
        disconnect(second, "P2");
    }

    @Test
    void framesOfTwoDevicesDoNotMix() throws Exception {
        Socket first = connectDevice("P1", "127.0.0.1");
        Socket second = connectDevice("P2", "127.0.0.2");
        byte[] on = frame(3, 10, 7, 1);
        // P1 sends only 5 bytes, then P2 sends a whole frame. P2 must update while P1's half frame
        // waits, and the remaining 11 bytes must complete P1, so each connection needs its own
        // partial-frame state.
        first.getOutputStream().write(on, 0, 5);
        Thread.sleep(300);
        second.getOutputStream().write(on);
        await(() -> lightPointService.getStateByCode("P2"));
        first.getOutputStream().write(on, 5, on.length - 5);
        await(() -> lightPointService.getStateByCode("P1"));
        disconnect(first, "P1");
        disconnect(second, "P2");
    }

    @Test
    void listenerStopsWhenPortIsTaken() {
        // The second server cannot take the bound port, and waitServerStop must return within five
        // seconds or the preemptive timeout aborts it.
        TCPServer second = new TCPServer();
        second.startRun(port);
        second.start();
        assertTimeoutPreemptively(Duration.ofSeconds(5), second::waitServerStop);
    }

    @Test
    void storedTimesSwitchDeviceAtThatMinute() throws Exception {
        Socket device = connectDevice("P1", "127.0.0.1");
        DateTimeFormatter format = DateTimeFormatter.ofPattern("HH:mm");
        LocalTime now = LocalTime.now();
        // The current minute and the next are used as both on and off times. The device is then
        // expected to receive cmdTurnOn followed by cmdTurnOff.
        List<String> times = List.of(now.format(format), now.plusMinutes(1).format(format));
        DevTime devTime = new DevTime();
        devTime.setPointCode("P1");
        devTime.setTurnOn(times);
        devTime.setTurnOff(times);
        lightTimeListService.setDevTimeBypointCode(devTime);

        assertArrayEquals(tcpServer.cmdTurnOn, device.getInputStream().readNBytes(16));
        assertArrayEquals(tcpServer.cmdTurnOff, device.getInputStream().readNBytes(16));
        disconnect(device, "P1");
    }
}
