/*
 * Starts the example application with arguments Tom and Ann, so the runner has saved two rows
 * before each test, and checks the injected mapper and the printed output. It also shows that
 * #field accepts a column name and rejects text holding other characters.
 */
package com.nornezo.boot.enjoy.example;

import com.jfinal.kit.Kv;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@SpringBootTest(args = {"Tom", "Ann"})
@ExtendWith(OutputCaptureExtension.class)
class ExampleApplicationTest {

    @Autowired
    PersonMapper personMapper;

    List<String> sortedBy(String sort) {
        return personMapper.sorted(Kv.of("sort", sort)).stream().map(r -> r.getStr("name")).toList();
    }

    @Test
    void runnerSavesTheArgumentsThroughTheAutowiredMapper(CapturedOutput output) {
        // One row for each of the two startup arguments.
        assertEquals(2L, personMapper.count());
        assertTrue(output.getOut().contains("order by name: [{name:Ann, id:2}, {name:Tom, id:1}]"));
    }

    @Test
    void fieldOrdersByAColumnNamedAtRunTime() {
        assertEquals(List.of("Ann", "Tom"), sortedBy("name"));
        // Ordering by id gives Tom (id 1) before Ann (id 2).
        assertEquals(List.of("Tom", "Ann"), sortedBy("id"));
        // The space and the quote break the allowed pattern, so the directive throws.
        for (String sort : new String[]{"name desc", "name'"}) {
            assertTrue(assertThrows(RuntimeException.class, () -> sortedBy(sort)).getMessage().contains("不合法的字段名"));
        }
    }
}
