/*
 * Exposes HTTP endpoints that add and list points, read and set each point's light state and
 * online flag, and read or set per-point time lists. The set-state endpoints first send the
 * command through this controller's own TCPServer, then store it through LightPointService and
 * return the service's result. Every reply is wrapped by CommonReturnType.create.
 */
package com.zentenor.light;

import com.zentenor.light.entity.DevTime;
import com.zentenor.light.entity.LightPoint;
import com.zentenor.light.response.CommonReturnType;
import com.zentenor.light.service.LightPointService;
import com.zentenor.light.service.LightTimeListService;
import com.zentenor.light.tcp.TCPServer;

import javax.annotation.Resource;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class LightController {

    @Resource
    private LightPointService lightPointService;
    @Resource
    private LightTimeListService lightTimeListService;
    /**
     * A separate instance from the one main creates and runs in its loop; it is built when Spring
     * creates this controller.
     */
    TCPServer tcpServer = new TCPServer();


    /**
     * 添加关键点设备
     * @param lightPoint
     * @return 是否成功
     */
    @PostMapping("insertPoint")
    public CommonReturnType insertPoint(@RequestBody LightPoint lightPoint) {
        boolean res = lightPointService.addLightPoint(lightPoint.getPointCode(), lightPoint.getPointName(), lightPoint.getIp());
        return CommonReturnType.create(res);
    }



    /**
     * 查询所有关键点列表
     * @return 关键点列表
     */
    @GetMapping("queryAllPoint")
    public CommonReturnType queryAllPoint() {
        return CommonReturnType.create(lightPointService.queryAllLightPoint());
    }



    /**
     *  根据点的编号控制状态并返回控制后的状态
     * @param pointCode
     * @param state
     * @return  控制后的状态
     */
    @PostMapping("setLightStatByPointCode")
    public CommonReturnType setLightStatByPointCode(String pointCode,Boolean state) {
        // The device command goes out before the database update. With no annotations, pointCode
        // and state bind from request parameters by name, and state is null when that parameter is
        // absent.
        tcpServer.setLightState(pointCode,state);

        return CommonReturnType.create(lightPointService.changeStateByCode(pointCode,state));
    }



    /**
     * 根据点编号查询状态
     * @param pointCode
     * @return 状态参数
     */
    @GetMapping("getLightStatByPointCode")
    public CommonReturnType getLightStatByPointCode(String pointCode) {
        return CommonReturnType.create(lightPointService.getStateByCode(pointCode));
    }

    @GetMapping("getOnlineByPointCode")
    public CommonReturnType getOnlineByPointCode(String pointCode) {
        return CommonReturnType.create(lightPointService.getOnlineByPointCode(pointCode));
    }

    @PostMapping("setOnlineByPointCode")
    public CommonReturnType setOnlineByPointCode(String pointCode,boolean online) {
        lightPointService.setOnlineByPointCode(pointCode,online);
        // Replies with null data rather than a result from the service.
        return CommonReturnType.create(null);
    }


    /**
     * 设置所有的点状态
     * @param state
     * @return 所有点的状态
     */
    @PostMapping("setAllLightStat")
    public CommonReturnType setAllLightStat(Boolean state) {
        // Same order as the single-point setter: the command goes to all devices through tcpServer
        // first, then changeAllState runs, and its return value becomes the response.
        tcpServer.setAllLightState(state);

       return CommonReturnType.create(lightPointService.changeAllState(state));
    }

    @GetMapping("getAllState")
    public CommonReturnType getAllState() {
        return CommonReturnType.create(lightPointService.getAllState());
    }


    @GetMapping("getDevTimeBypointCode")
    public CommonReturnType getDevTimeBypointCode(String pointCode) {
        return CommonReturnType.create(lightTimeListService.getDevTimeByPointCode(pointCode));
    }

    @PostMapping("setDevTimeByPointCode")
    public CommonReturnType setDevTimeByPointCode(@RequestBody DevTime devTime) {
        // DevTime comes from the request body, unlike the parameter-bound endpoints; the reply
        // carries null data.
        lightTimeListService.setDevTimeBypointCode(devTime);
        return CommonReturnType.create(null);
    }





}
