/*
 * Drives the HTTP endpoints through MockMvc against the full Spring context and checks the JSON
 * envelope's status and data. Every test starts from empty time and point tables. The tests cover
 * refusing a taken code or IP, storing light state and online flags with no device attached,
 * switching all lights, replacing a point's times, and fail responses that carry error codes.
 */
package com.zentenor.light;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.zentenor.light.dao.LightPointDao;
import com.zentenor.light.dao.LightTimeListDao;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

@SpringBootTest
@AutoConfigureMockMvc
class LightControllerTest {

    @Autowired
    private MockMvc mockMvc;
    @Autowired
    private LightPointDao lightPointDao;
    @Autowired
    private LightTimeListDao lightTimeListDao;

    @BeforeEach
    void emptyTables() {
        lightTimeListDao.deleteAll();
        lightPointDao.deleteAll();
    }

    /**
     * The JSON body is built by concatenation, so codes and IPs must not contain quotes. Every
     * point gets the name gate.
     */
    private ResultActions insertPoint(String pointCode, String ip) throws Exception {
        return mockMvc.perform(post("/insertPoint").contentType(MediaType.APPLICATION_JSON)
                .content("{\"pointCode\":\"" + pointCode + "\",\"pointName\":\"gate\",\"ip\":\"" + ip + "\"}"));
    }

    @Test
    void insertPointRefusesTakenCodeOrIp() throws Exception {
        insertPoint("P1", "127.0.0.1").andExpect(jsonPath("$.status").value("success")).andExpect(jsonPath("$.data").value(true));
        // A second point is refused when either its code or its IP is already taken, so the
        // listing afterwards holds only P1.
        insertPoint("P1", "127.0.0.2").andExpect(jsonPath("$.data").value(false));
        insertPoint("P2", "127.0.0.1").andExpect(jsonPath("$.data").value(false));
        mockMvc.perform(get("/queryAllPoint")).andExpect(jsonPath("$.data[*].pointCode").value(contains("P1")));
    }

    @Test
    void lightStateIsStoredWithoutDevice() throws Exception {
        insertPoint("P1", "127.0.0.1");
        // No device is connected, yet data is true: the state is stored in the database even
        // without a socket.
        mockMvc.perform(post("/setLightStatByPointCode").param("pointCode", "P1").param("state", "true"))
                .andExpect(jsonPath("$.data").value(true));
        mockMvc.perform(get("/getLightStatByPointCode").param("pointCode", "P1")).andExpect(jsonPath("$.data").value(true));
    }

    @Test
    void onlineIsStored() throws Exception {
        insertPoint("P1", "127.0.0.1");
        mockMvc.perform(post("/setOnlineByPointCode").param("pointCode", "P1").param("online", "true"));
        mockMvc.perform(get("/getOnlineByPointCode").param("pointCode", "P1")).andExpect(jsonPath("$.data").value(true));
    }

    @Test
    void allLightsAreSwitched() throws Exception {
        insertPoint("P1", "127.0.0.1");
        insertPoint("P2", "127.0.0.2");
        mockMvc.perform(post("/setAllLightStat").param("state", "true")).andExpect(jsonPath("$.data").value(true));
        // contains(true, true) demands exactly two entries, so both inserted points must report
        // the light on.
        mockMvc.perform(get("/getAllState")).andExpect(jsonPath("$.data.pointInfo[*].state").value(contains(true, true)));
    }

    @Test
    void devTimesAreReplaced() throws Exception {
        insertPoint("P1", "127.0.0.1");
        // Each string completes the body after "turnOn":. The first post sets on times 06:00 and
        // 18:00 with off times 07:00 and 23:00, and the second sets 19:00 and 05:00.
        for (String times : new String[]{"[\"06:00\",\"18:00\"],\"turnOff\":[\"07:00\",\"23:00\"]", "[\"19:00\"],\"turnOff\":[\"05:00\"]"}) {
            mockMvc.perform(post("/setDevTimeByPointCode").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"pointCode\":\"P1\",\"turnOn\":" + times + "}")).andExpect(jsonPath("$.status").value("success"));
        }
        // Only the second post's single pair may remain, which shows the earlier rows were
        // replaced rather than added to. currentState is false because the entity defaults state
        // to false and nothing switched it.
        mockMvc.perform(get("/getDevTimeBypointCode").param("pointCode", "P1"))
                .andExpect(jsonPath("$.data.pointCode").value("P1"))
                .andExpect(jsonPath("$.data.currentState").value(false))
                .andExpect(jsonPath("$.data.timeInfo[*].onTime").value(contains("19:00")))
                .andExpect(jsonPath("$.data.timeInfo[*].offTime").value(contains("05:00")));
    }

    @Test
    void errorsAnswerFail() throws Exception {
        // A GET on /insertPoint, which the other tests call with POST, must answer fail with
        // errCode 10002. An unknown point code must answer 99999.
        mockMvc.perform(get("/insertPoint"))
                .andExpect(jsonPath("$.status").value("fail")).andExpect(jsonPath("$.data.errCode").value("10002"));
        mockMvc.perform(get("/getLightStatByPointCode").param("pointCode", "NONE"))
                .andExpect(jsonPath("$.status").value("fail")).andExpect(jsonPath("$.data.errCode").value("99999"));
    }
}
