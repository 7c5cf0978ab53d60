/*
 * Spring Data JPA repository for LightPoint rows keyed by a String id, with lookups by point code
 * or ip and two native queries that each read one column of light_point.
 */
package com.zentenor.light.dao;

import com.zentenor.light.entity.LightPoint;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Repository;

@Repository
public interface LightPointDao extends JpaRepository<LightPoint, String> {

    LightPoint findByPointCode(String pointCode);

    LightPoint findByIp(String ip);

    @Override
    List<LightPoint> findAll();

    /**
     * Returns null when no row has that code.
     */
    @Query(value="select state from light_point WHERE point_code=?",nativeQuery=true)
    Boolean findStateByPointCode(String pointCode);

    @Query(value = "select online from light_point WHERE point_code=?",nativeQuery = true)
    Boolean findOnlineByPointCode(String pointCode);

}
