/*
 * Example mapper on the person table: a count by literal SQL, a @Namespace query whose order by
 * column is given in a Kv, and a paged query.
 */
package com.nornezo.boot.enjoy.example;

import com.nornezo.boot.enjoy.annotation.EnjoyTable;
import com.nornezo.boot.enjoy.annotation.Namespace;
import com.nornezo.boot.enjoy.annotation.PageNumber;
import com.nornezo.boot.enjoy.annotation.PageSize;
import com.nornezo.boot.enjoy.annotation.Para;
import com.nornezo.boot.enjoy.annotation.Sql;
import com.nornezo.boot.enjoy.core.EnjoyMapper;
import com.jfinal.kit.Kv;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;

import java.util.List;

@EnjoyTable(name = "person")
public interface PersonMapper extends EnjoyMapper {

    @Sql("select count(*) from person")
    long count();

    /**
     * person.sql: order by #field(sort)
     */
    @Namespace("person.sorted")
    List<Record> sorted(@Para Kv kv);

    /**
     * Both arguments are marked for paging, e.g. page(1, 10) gives the first ten rows by id.
     */
    @Sql("select * from person order by id")
    Page<Record> page(@PageNumber int pageNumber, @PageSize int pageSize);
}
