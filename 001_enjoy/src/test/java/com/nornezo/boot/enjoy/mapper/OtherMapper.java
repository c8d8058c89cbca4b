/*
 * Mapper with no own methods that binds the inherited CRUD calls to the person table on config
 * "other".
 */
package com.nornezo.boot.enjoy.mapper;

import com.nornezo.boot.enjoy.annotation.EnjoyTable;
import com.nornezo.boot.enjoy.core.EnjoyMapper;

@EnjoyTable(name = "person", configName = "other")
public interface OtherMapper extends EnjoyMapper {
}
