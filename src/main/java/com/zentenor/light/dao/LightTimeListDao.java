/*
 * Spring Data JPA repository for LightTimeList rows keyed by a String id.
 */
package com.zentenor.light.dao;

import com.zentenor.light.entity.LightTimeList;

import java.util.List;

import org.springframework.data.jpa.repository.JpaRepository;
import org.springframework.stereotype.Repository;

@Repository
public interface LightTimeListDao extends JpaRepository<LightTimeList,String> {

    /**
     * Yields an empty list when no row matches.
     */
    List<LightTimeList> findAllByPointCode(String pointCode);
}
