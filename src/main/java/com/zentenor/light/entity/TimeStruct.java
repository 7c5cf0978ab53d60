/*
 * Holds an hour and a minute as public boxed fields, null until set.
 */
package com.zentenor.light.entity;

//开关机时间数据格式
    public class TimeStruct {
        public Integer hour;
        public Integer min;
    }
