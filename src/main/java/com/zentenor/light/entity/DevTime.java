/*
 * Request body carrying a point code with two lists of strings, one for turning on and one for
 * turning off, received by setDevTimeByPointCode.
 */
package com.zentenor.light.entity;

import java.util.List;

import lombok.Data;

/**
 * Lombok adds equals, hashCode and toString, and skips the accessors already written below.
 */
@Data
public class DevTime {

    private String  pointCode;
    private List<String> turnOn;
    private List<String> turnOff;

    public String getPointCode() {
        return pointCode;
    }

    public void setPointCode(String pointCode) {
        this.pointCode = pointCode;
    }

    public List<String> getTurnOn() {
        return turnOn;
    }

    public void setTurnOn(List<String> turnOn) {
        this.turnOn = turnOn;
    }

    public List<String> getTurnOff() {
        return turnOff;
    }

    public void setTurnOff(List<String> turnOff) {
        this.turnOff = turnOff;
    }
}
