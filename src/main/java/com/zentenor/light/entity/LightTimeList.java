/*
 * JPA entity storing one on/off time pair for a point, linked by point code, with an id that
 * Hibernate generates using the uuid2 strategy.
 */
package com.zentenor.light.entity;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.GenericGenerator;

import lombok.Data;

@Data
@Entity
public class LightTimeList {

    @Id
    @GeneratedValue(generator = "uuid")
    @GenericGenerator(name = "uuid", strategy = "uuid2")
    private String id;
    private String pointCode;
    //"HH:mm"
    private String onTime;
    private String offTime;
}
