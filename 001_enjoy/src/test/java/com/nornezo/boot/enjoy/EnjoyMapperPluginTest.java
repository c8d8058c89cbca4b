/*
 * Tests the mapper plugin against two in-memory H2 databases, "main" and "other". The shared setup
 * starts both ActiveRecord configs, loads person.sql into main, creates a person table in each,
 * seeds main with Ann 30, Bob 20 and Cid 40, and only then starts the plugin on the test mapper
 * package. Tests then call the generated mappers through EnjoyMapperFactory and check results for
 * @Sql, @Namespace and positional queries, CRUD on both configs, per-mapper dispatch, and the
 * error messages. The CRUD test restores main's three rows, so the other tests still see them.
 */
package com.nornezo.boot.enjoy;

import com.nornezo.boot.enjoy.mapper.OtherMapper;
import com.nornezo.boot.enjoy.mapper.PersonMapper;
import com.nornezo.boot.enjoy.mapper.PlainMapper;
import com.jfinal.kit.Kv;
import com.jfinal.plugin.activerecord.ActiveRecordPlugin;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.Record;
import com.jfinal.plugin.activerecord.SqlPara;
import com.jfinal.plugin.activerecord.dialect.H2Dialect;
import com.jfinal.template.source.ClassPathSourceFactory;
import org.h2.jdbcx.JdbcDataSource;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import java.util.List;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class EnjoyMapperPluginTest {

    static PersonMapper person;

    @BeforeAll
    static void start() {
        // Only main gets the SQL template, which the @Namespace methods of PersonMapper read.
        ActiveRecordPlugin main = arp("main");
        main.addSqlTemplate("person.sql");
        main.start();
        arp("other").start();
        for (String configName : new String[]{"main", "other"}) {
            Db.use(configName).update("create table person(id int auto_increment primary key, name varchar(20), age int)");
        }
        // Db without a config name writes to main, the source the PersonMapper queries read.
        Db.update("insert into person(name, age) values ('Ann', 30), ('Bob', 20), ('Cid', 40)");
        new EnjoyMapperPlugin("com.nornezo.boot.enjoy.mapper").start();
        person = EnjoyMapperFactory.get(PersonMapper.class);
    }

    /**
     * Builds an unstarted plugin for an in-memory H2 database named after the config.
     */
    static ActiveRecordPlugin arp(String configName) {
        JdbcDataSource dataSource = new JdbcDataSource();
        // DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections;
        // DATABASE_TO_LOWER gives lower-case column labels, so getStr("name") finds them.
        dataSource.setURL("jdbc:h2:mem:" + configName + ";DB_CLOSE_DELAY=-1;DATABASE_TO_LOWER=TRUE");
        ActiveRecordPlugin arp = new ActiveRecordPlugin(configName, dataSource);
        arp.setDialect(new H2Dialect());
        // Lets addSqlTemplate resolve person.sql from the classpath.
        arp.getEngine().setSourceFactory(new ClassPathSourceFactory());
        return arp;
    }

    /**
     * Passes when the call throws a RuntimeException whose message contains the given text.
     */
    static void assertFails(String message, Executable call) {
        assertTrue(assertThrows(RuntimeException.class, call).getMessage().contains(message));
    }

    static List<String> names(List<Record> records) {
        return records.stream().map(r -> r.getStr("name")).toList();
    }

    @Test
    void sqlMethodsFollowTheReturnType() {
        assertEquals("Bob", person.findById(2).getStr("name"));
        // Age at least 30 matches Ann (30) and Cid (40), returned in id order.
        assertEquals(List.of("Ann", "Cid"), names(person.findByAge(Kv.of("age", 30))));
        assertEquals(List.of("Ann", "Bob", "Cid"), person.names());
        assertEquals(3L, person.count());
        // Older than 25 counts Ann and Cid, so 2, returned as int.
        assertEquals(2, person.countOlder(25));
        assertTrue(person.exists("Cid"));
        assertEquals("Ann", person.nameOf(1));
        SqlPara sqlPara = person.sqlOf(3);
        assertEquals("select * from person where id = ?", sqlPara.getSql());
        assertArrayEquals(new Object[]{3}, sqlPara.getPara());
        // Page 2 with size 2 over three rows holds only the third row, Cid, while the total is
        // still 3.
        Page<Record> page = person.page(2, 2);
        assertEquals(3, page.getTotalRow());
        assertEquals(List.of("Cid"), names(page.getList()));
    }

    @Test
    void namespaceMethodsReadTheTemplate() {
        assertEquals("Cid", person.byId(3).getStr("name"));
        // Age at least 0 matches all three rows.
        assertEquals(List.of("Ann", "Bob", "Cid"), names(person.byAge(Kv.of("age", 0))));
        // Age 25 matches Ann and Cid, so total is 2; page 1 of size 1 holds Ann.
        Page<Record> page = person.pageByAge(Kv.of("age", 25), 1, 1);
        assertEquals(2, page.getTotalRow());
        assertEquals(List.of("Ann"), names(page.getList()));
    }

    @Test
    void placeholderQueriesTakeTheArgumentsInOrder() {
        // Bounds are strict, so Bob at 20 and Cid at 40 fall out and only Ann at 30 remains.
        assertEquals(List.of("Ann"), names(person.between(20, 40)));
        assertEquals("Bob", person.nameById(2));
        Page<Record> page = person.pageOlder(20, 1, 10);
        assertEquals(List.of("Ann", "Cid"), names(page.getList()));
    }

    @Test
    void crudOnTheTableAndSource() {
        // The returned record carries the generated id read on the next line.
        Record dan = person.save(new Record().set("name", "Dan").set("age", 50));
        Integer id = dan.getInt("id");
        assertTrue(person.update(dan.set("age", 51)));
        assertEquals(51, Db.findById("person", id).getInt("age"));
        assertTrue(person.deleteById(id));
        assertNull(Db.findById("person", id));

        // OtherMapper's @EnjoyTable points at config "other", so its CRUD runs there.
        OtherMapper other = EnjoyMapperFactory.get(OtherMapper.class);
        Integer otherId = other.save(new Record().set("name", "Eve")).getInt("id");
        // Passing table and config explicitly sends a PersonMapper call to "other".
        person.save("person", new Record().set("name", "Fay"), "other");
        assertEquals(List.of("Eve", "Fay"), names(Db.use("other").find("select * from person order by id")));
        // The update and delete return true here, with the row with otherId being changed and then
        // removed.
        assertTrue(person.update("person", new Record().set("id", otherId).set("name", "Eva"), "other"));
        assertTrue(other.deleteById("person", otherId));
        assertEquals(List.of("Fay"), names(Db.use("other").find("select * from person order by id")));
        // Main is back to its three seeded rows, so writes to "other" did not touch it.
        assertEquals(3L, person.count());
    }

    @Test
    void sameMethodInTwoMappersRunsItsOwnSql() {
        assertEquals("Bob", person.findById(2).getStr("name"));
        // Both mappers declare findById(int) with the same descriptor; PlainMapper's SQL
        // uppercases, so BOB proves the call runs the SQL of the mapper it was made on.
        assertEquals("BOB", EnjoyMapperFactory.get(PlainMapper.class).findById(2).getStr("name"));
    }

    @Test
    void errorPathsThrow() {
        PlainMapper plain = EnjoyMapperFactory.get(PlainMapper.class);
        // noAnnotation has no @Sql; now returns Date; pageWithoutNumber lacks @PageNumber;
        // PlainMapper has no @EnjoyTable, so save has no table.
        assertFails("不能识别注解类", plain::noAnnotation);
        assertFails("不能识别的此返回类型", plain::now);
        assertFails("PageName is null", plain::pageWithoutNumber);
        assertFails("tableName is null", () -> plain.save(new Record().set("name", "Gus")));
    }
}
