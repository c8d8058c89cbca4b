/*
 * Template directive #field(expr) that writes the value of its expression into the SQL as text,
 * e.g. a column name for order by, and throws when the value contains any character other than
 * letters, digits, _ or a dot.
 */
package com.nornezo.boot.enjoy.directive;

import com.jfinal.template.Directive;
import com.jfinal.template.Env;
import com.jfinal.template.io.Writer;
import com.jfinal.template.stat.Scope;

import java.util.Objects;
import java.util.regex.Pattern;

/**
 * #field(expr): 把表达式的值作为列名写入 SQL,只允许字母、数字、_ 和 .
 */
public class FieldDirective extends Directive {

    private static final Pattern FIELD = Pattern.compile("[\\w.]+");

    @Override
    public void exec(Env env, Scope scope, Writer writer) {
        // A null value becomes an empty string, which fails the pattern, so null also throws.
        String field = Objects.toString(exprList.eval(scope), "");
        // e.g. "name desc" fails on the space and "name'" on the quote.
        if (!FIELD.matcher(field).matches()) {
            throw new RuntimeException("不合法的字段名: " + field);
        }
        write(writer, field);
    }
}
