/*
 * Example Spring Boot application whose @EnjoyScan registers the PersonMapper in its own package
 * as a bean. One EnjoyActiveRecords bean carries a single ActiveRecord config named main over an
 * in-memory H2 database with person.sql loaded. A CommandLineRunner takes the mapper by injection,
 * creates the table, saves one row per startup argument, and prints a count, a sorted list and the
 * first page.
 */
package com.nornezo.boot.enjoy.example;

import com.nornezo.boot.enjoy.EnjoyActiveRecords;
import com.nornezo.boot.enjoy.annotation.EnjoyScan;
import com.jfinal.kit.Kv;
import com.jfinal.plugin.activerecord.ActiveRecordPlugin;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Record;
import com.jfinal.plugin.activerecord.dialect.H2Dialect;
import org.h2.jdbcx.JdbcDataSource;

import java.util.Map;

import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

@SpringBootApplication
@EnjoyScan
public class ExampleApplication {

    public static void main(String[] args) {
        SpringApplication.run(ExampleApplication.class, args);
    }

    /**
     * 一个数据源 main: 内存 H2,加载 person.sql
     */
    @Bean
    public EnjoyActiveRecords enjoyActiveRecords() {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive after connections close, so the
        // runner's table is there for later queries.
        dataSource.setURL("jdbc:h2:mem:example;DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
        ActiveRecordPlugin arp = new ActiveRecordPlugin("main", dataSource);
        arp.setDialect(new H2Dialect());
        arp.addSqlTemplate("person.sql");
        EnjoyActiveRecords enjoyActiveRecords = new EnjoyActiveRecords();
        // The map key is the config name main; the mapper and plain Db calls both use it.
        enjoyActiveRecords.setArps(Map.of("main", arp));
        return enjoyActiveRecords;
    }

    /**
     * 建表,每个启动参数存一行,再打印查询结果
     */
    @Bean
    public CommandLineRunner runner(PersonMapper personMapper) {
        return args -> {
            // The table is created here, so mapper calls before the runner would find no table.
            Db.update("create table person(id int auto_increment primary key, name varchar(20))");
            for (String name : args) {
                // Ids follow argument order, e.g. Tom gets id 1 and Ann id 2.
                personMapper.save(new Record().set("name", name));
            }
            System.out.println("count: " + personMapper.count());
            // The sort column comes from the Kv at run time and reaches the SQL through #field.
            System.out.println("order by name: " + personMapper.sorted(Kv.of("sort", "name")));
            System.out.println("page 1: " + personMapper.page(1, 10).getList());
        };
    }
}
