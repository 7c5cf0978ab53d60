/*
 * Reads and replaces the on/off time schedule of a lighting point, held as LightTimeList rows
 * keyed by point code. Reads also take the point's current state from LightPointService, so the
 * caller gets schedule and state in one map.
 */
package com.zentenor.light.service;

import com.zentenor.light.dao.LightTimeListDao;
import com.zentenor.light.entity.DevTime;
import com.zentenor.light.entity.LightTimeList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class LightTimeListService {

    @Resource
    private LightTimeListDao lightTimeListDao;

    @Resource
    private LightPointService lightPointService;

    /**
     * Returns {"pointCode", "currentState", "timeInfo": [{onTime, offTime}, ...]} with one entry
     * per stored row. A point with no rows gets an empty timeInfo list.
     */
    public Map<String,Object> getDevTimeByPointCode(String pointCode){
        List<Map<String,Object>> params = new ArrayList<>();
        List<LightTimeList> lightTimeList = lightTimeListDao.findAllByPointCode(pointCode);
        Boolean currentState = lightPointService.findStatePointCode(pointCode);
        if (lightTimeList != null){
            for (LightTimeList lightTime : lightTimeList) {
                System.out.printf(lightTime.getOnTime()+"");
                Map<String,Object> param = new HashMap<>();
                param.put("onTime",lightTime.getOnTime());
                param.put("offTime",lightTime.getOffTime());
                params.add(param);
            }
        }
        Map<String,Object> returnParam = new HashMap<>();
        returnParam.put("pointCode",pointCode);
        returnParam.put("currentState",currentState);
        returnParam.put("timeInfo",params);
        return returnParam;
    }

    /**
     * Replaces the whole schedule by deleting every existing row for the code and then pairing
     * turnOn[i] with turnOff[i]. For example, turnOn [a, b] with turnOff [c, d] gives rows (a, c)
     * and (b, d), so turnOff needs at least as many entries as turnOn.
     */
    public void setDevTimeBypointCode(DevTime devTime){
        System.out.printf(devTime.getPointCode());
        List<LightTimeList> lightTimeList = lightTimeListDao.findAllByPointCode(devTime.getPointCode());
        for (LightTimeList lightTime : lightTimeList){
            lightTimeListDao.delete(lightTime);
        }
        for (int i = 0; i < devTime.getTurnOn().size();i++) {
            LightTimeList lightTime = new LightTimeList();
            lightTime.setPointCode(devTime.getPointCode());
            lightTime.setOnTime(devTime.getTurnOn().get(i));
            lightTime.setOffTime(devTime.getTurnOff().get(i));
            lightTimeListDao.save(lightTime);
        }
    }
}
