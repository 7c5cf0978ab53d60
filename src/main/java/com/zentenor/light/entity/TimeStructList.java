/*
 * Groups on-time and off-time TimeStruct lists, each starting empty, not null.
 */
package com.zentenor.light.entity;

import java.util.ArrayList;
import java.util.List;

public class TimeStructList {
    public List<TimeStruct> onTime = new ArrayList<>();
    public List<TimeStruct> offTime = new ArrayList<>();
}
