/*
 * Manages stored lighting points through LightPointDao. It registers a point whose code and IP
 * must both be new, reads and updates each point's on/off state and online flag, and summarises
 * every point. Single-point updates look the entity up by point code or IP, change one field and
 * save it back, so each expects its key to be already stored. Bulk methods load every point with
 * findAll and work over the whole list.
 */
package com.zentenor.light.service;

import com.zentenor.light.dao.LightPointDao;
import com.zentenor.light.entity.LightPoint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;

@Service
public class LightPointService {

    @Resource
    private LightPointDao lightPointDao;

    /**
     * Returns false when either the code or the IP is already stored, which keeps both unique
     * across points. A new point is saved as offline before true is returned.
     */
    public boolean addLightPoint(String pointCode, String pointName, String ip){
        LightPoint lightPointCode = lightPointDao.findByPointCode(pointCode);
        LightPoint lightPointIp = lightPointDao.findByIp(ip);
        if (lightPointCode != null || lightPointIp != null){
            return false;
        }
        LightPoint newLightPoint = new LightPoint();
        newLightPoint.setPointCode(pointCode);
        newLightPoint.setPointName(pointName);
        newLightPoint.setIp(ip);
        newLightPoint.setOnline(false);
        lightPointDao.save(newLightPoint);
        return true;
    }

    public List<LightPoint> queryAllLightPoint(){
        return lightPointDao.findAll();
    }

    /**
     * Returns the requested state rather than re-reading it. The lookup result is used without a
     * check, so the code must already be stored.
     */
    public Boolean changeStateByCode(String code, Boolean state){
        LightPoint lightPoint = lightPointDao.findByPointCode(code);
        lightPoint.setState(state);
        lightPointDao.save(lightPoint);
        return state;
    }

    public Boolean getStateByCode(String code){
        LightPoint lightPoint = lightPointDao.findByPointCode(code);
        return lightPoint.getState();
    }

    public String getPointCodeByIp(String ip){
        LightPoint lightPoint = lightPointDao.findByIp(ip);
        return lightPoint.getPointCode();
    }

    /**
     * Saves each point one at a time. With no stored points nothing is written and the given state
     * is still returned.
     */
    public Boolean changeAllState(Boolean state){
        List<LightPoint> allPoint = lightPointDao.findAll();
        for (LightPoint point : allPoint){
            point.setState(state);
            lightPointDao.save(point);
        }
        return state;
    }

    public Boolean changeOnlineByIp(String ip, Boolean online){
        LightPoint lightPoint = lightPointDao.findByIp(ip);
        lightPoint.setOnline(online);
        lightPointDao.save(lightPoint);
        return online;
    }

    public Boolean findStatePointCode(String pointCode){
        return lightPointDao.findStateByPointCode(pointCode);
    }

    public Boolean getOnlineByPointCode(String code){
        return lightPointDao.findOnlineByPointCode(code);
    }

    public void setOnlineByPointCode(String pointCode, boolean online){
        LightPoint lightPoint = lightPointDao.findByPointCode(pointCode);
        lightPoint.setOnline(online);
        lightPointDao.save(lightPoint);
    }

    /**
     * Builds {"pointInfo": [{pointCode, online, state}, ...]} with one map per stored point. With
     * no points the list is empty rather than absent.
     */
    public Map<String,Object> getAllState(){
        List<Map<String,Object>> params = new ArrayList<>();
        List<LightPoint> lightPoint = lightPointDao.findAll();
        if (lightPoint != null){
            for (LightPoint light : lightPoint) {
                Map<String,Object> param = new HashMap<>();
                param.put("pointCode",light.getPointCode());
                param.put("online",light.getOnline());
                param.put("state",light.getState());
                params.add(param);

            }
        }
        Map<String,Object> returnParam = new HashMap<>();
        returnParam.put("pointInfo",params);
        return returnParam;
    }
}
