/*
 * Ready-made save, update and delete operations that a mapper gains by extending this interface.
 * Each method carries a QueryType code. The Table variants read the table from @EnjoyTable on the
 * mapper, while the others take the table name as their first argument. A trailing @Source
 * argument switches the data source for that call.
 */
package com.nornezo.boot.enjoy.core;

import com.nornezo.boot.enjoy.annotation.QueryType;
import com.nornezo.boot.enjoy.annotation.Source;
import com.jfinal.plugin.activerecord.Record;

import java.io.Serializable;

public interface EnjoyMapper extends BaseMapper {


    /**
     * save returns the given record when the insert succeeds, otherwise null.
     */
    @QueryType(value = MethodType.TableSave)
    Record save(Record record);
    @QueryType(value = MethodType.TableSave)
    Record save(Record record, @Source String configName);
    @QueryType(value = MethodType.Save)
    Record save(String tableName, Record record);
    @QueryType(value = MethodType.Save)
    Record save(String tableName, Record record, @Source String configName);

    @QueryType(value = MethodType.TableUpdate)
    boolean update(Record record);
    @QueryType(value = MethodType.TableUpdate)
    boolean update(Record record, @Source String configName);
    @QueryType(value = MethodType.Update)
    boolean update(String tableName, Record record);
    @QueryType(value = MethodType.Update)
    boolean update(String tableName, Record record, @Source String configName);


    /**
     * The id is passed to Db.deleteById as the primary key value.
     */
    @QueryType(value = MethodType.TableDelete)
    boolean deleteById(Serializable id);
    @QueryType(value = MethodType.TableDelete)
    boolean deleteById(Serializable id, @Source String configName);
    @QueryType(value = MethodType.Delete)
    boolean deleteById(String tableName, Serializable id);
    @QueryType(value = MethodType.Delete)
    boolean deleteById(String tableName, Serializable id, @Source String configName);



}
