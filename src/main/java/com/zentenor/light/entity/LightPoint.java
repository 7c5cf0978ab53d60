/*
 * JPA entity for one light point, keyed by code, holding its device IP, light state and online
 * flag.
 */
package com.zentenor.light.entity;

import javax.persistence.Entity;
import javax.persistence.Id;

import lombok.Data;

@Data
@Entity
public class LightPoint {

    @Id
    private String pointCode;
    private String pointName;
    private String ip;
    //从未开关过的点按关灯处理
    private Boolean state = false;
    private Boolean online;
}
