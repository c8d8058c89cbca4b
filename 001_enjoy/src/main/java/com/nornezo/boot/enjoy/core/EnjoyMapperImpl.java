/*
 * Runs mapper interface calls against JFinal's Db at runtime. excute recovers the declared Method
 * from the registry, and businessProcess rejects methods carrying none of @Sql, @Namespace or
 * @QueryType. query then splits the arguments into a filter map and builds a SqlPara from the
 * method's SQL annotation. Methods with @QueryType go through returnQueryType, which handles six
 * built-in codes and sends any other code to returnPlaceholderQuery; the rest go to
 * returnParaQuery. The shared filter map always has Source and args, and has Param and PageName
 * only when such arguments exist.
 */
package com.nornezo.boot.enjoy.core;

import com.nornezo.boot.enjoy.EnjoyMapperFactory;
import com.nornezo.boot.enjoy.annotation.EnjoyTable;
import com.nornezo.boot.enjoy.annotation.Namespace;
import com.nornezo.boot.enjoy.annotation.PageNumber;
import com.nornezo.boot.enjoy.annotation.PageSize;
import com.nornezo.boot.enjoy.annotation.Para;
import com.nornezo.boot.enjoy.annotation.QueryType;
import com.nornezo.boot.enjoy.annotation.Source;
import com.nornezo.boot.enjoy.annotation.Sql;
import com.jfinal.kit.JsonKit;
import com.jfinal.kit.Kv;
import com.jfinal.kit.StrKit;
import com.jfinal.plugin.activerecord.Db;
import com.jfinal.plugin.activerecord.DbPro;
import com.jfinal.plugin.activerecord.Page;
import com.jfinal.plugin.activerecord.PageSqlKit;
import com.jfinal.plugin.activerecord.Record;
import com.jfinal.plugin.activerecord.SqlPara;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EnjoyMapperImpl {

    private static final Logger log = LoggerFactory.getLogger(EnjoyMapperImpl.class);

    private EnjoyMapperImpl() {
    }


    /**
     * The first interface of target is taken as the mapper, and methodName plus methodDescriptor
     * must match a key registered at plugin start. Any failure, from an unknown key to a database
     * error, is logged and rethrown wrapped in RuntimeException.
     */
    public static Object excute(String methodName, String methodDescriptor, Object[] args, BaseMapper target) {
        Method method = null;
        try {
            // Only the first declared interface is used, giving keys such as
            // com.x.UserMapper:find:(I)Ljava/util/List;.
            Class<? extends BaseMapper> iclazz = (Class<? extends BaseMapper>) target.getClass().getInterfaces()[0];
            method = EnjoyMapperFactory.getMethod(iclazz.getName() + ":" + methodName + ":" + methodDescriptor);
            log.info("准备执行方法:{}", method);
            return businessProcess(iclazz, method, args);
        } catch (Exception e) {
            log.error("执行出错: " + methodName, e);
            throw new RuntimeException(e);
        }
    }

    /**
     * 解析注解的方法
     */
    private static Object businessProcess(Class<? extends BaseMapper> iclass, Method method, Object[] args) {
        Sql[] sqls = method.getAnnotationsByType(Sql.class);
        Namespace namespace = method.getAnnotation(Namespace.class);
        QueryType queryType = method.getAnnotation(QueryType.class);//解析直接操作数据库的方法
        // At least one of the three annotations must be present, or the call fails before its
        // arguments are examined.
        if (sqls.length <= 0 && namespace == null && queryType == null) {
            throw new RuntimeException("不能识别注解类");
        }
        return query(iclass, method, args);
    }

    /**
     * 去解析参数
     */
    private static Object query(Class<? extends BaseMapper> iclass, Method method, Object[] args) {
        // The filter map has to exist first because paramFilter reads its Param and args entries.
        Map<String, Object> filterMap = parameterAnnotationsFilter(iclass, method, args);
        SqlPara sqlPara = paramFilter(method, filterMap);

        log.info("filterMap-" + JsonKit.toJson(filterMap));
        log.info("sqlPara-" + JsonKit.toJson(sqlPara));

        // @QueryType wins even when @Sql or @Namespace is also present. An unlisted code still
        // reaches the placeholder path with the SqlPara built above.
        if (method.isAnnotationPresent(QueryType.class)) {
            return returnQueryType(iclass, method, filterMap, sqlPara);
        } else {
            return returnParaQuery(iclass, method, filterMap, sqlPara);
        }
    }

    /**
     * 类型方法查询
     */
    private static Object returnQueryType(Class<? extends BaseMapper> iclass, Method method, Map<String, Object> filterMap, SqlPara sqlPara) {
        // Source holds the @Source argument if there is one, otherwise @EnjoyTable configName,
        // otherwise main.
        DbPro getDb = getDbPro(filterMap.get("Source").toString());
        // A @QueryType without a value reads 0 here, the same as MethodType.Save.
        byte queryType = method.getAnnotation(QueryType.class).value();
        List<Object> argsList = (List<Object>) filterMap.get("args");
        // Save, Update and Delete take the table from the first unannotated argument and the
        // record or id from the second. @Source arguments never enter argsList, so save(String,
        // Record, @Source String) still sees them at indexes 0 and 1.
        if (queryType == MethodType.Save) {
            String tableName = (String) argsList.get(0);
            Record record = (Record) argsList.get(1);
            return getDb.save(tableName, record) ? record : null;
        } else if (queryType == MethodType.Update) {
            String tableName = (String) argsList.get(0);
            Record record = (Record) argsList.get(1);
            return getDb.update(tableName, record);
        } else if (queryType == MethodType.Delete) {
            String tableName = (String) argsList.get(0);
            Object id = argsList.get(1);
            return getDb.deleteById(tableName, id);
        } else if (queryType == MethodType.TableSave) {
            // Table variants read the table from @EnjoyTable.name. A missing annotation gives null
            // and the default gives an empty string, and both are rejected.
            String tableName = getFieldValue("tableName", iclass);
            if (StrKit.isBlank(tableName)) {
                throw new RuntimeException(" tableName is null ");
            }
            // With the table taken from the annotation, the record moves to the first unannotated
            // argument.
            Record record = (Record) argsList.get(0);
            return getDb.save(tableName, record) ? record : null;
        } else if (queryType == MethodType.TableUpdate) {
            String tableName = getFieldValue("tableName", iclass);
            if (StrKit.isBlank(tableName)) {
                throw new RuntimeException(" tableName is null ");
            }
            Record record = (Record) argsList.get(0);
            return getDb.update(tableName, record);
        } else if (queryType == MethodType.TableDelete) {
            String tableName = getFieldValue("tableName", iclass);
            if (StrKit.isBlank(tableName)) {
                throw new RuntimeException(" tableName is null ");
            }
            Object id = argsList.get(0);
            return getDb.deleteById(tableName, id);
        } else {
            // Any other code, such as QUERY, runs the built SQL with positional arguments instead.
            return returnPlaceholderQuery(iclass, method, filterMap, sqlPara);
        }
    }

    /**
     * 参数查询
     */
    private static Object returnParaQuery(Class<? extends BaseMapper> iclass, Method method, Map<String, Object> filterMap, SqlPara sqlPara) {
        // The branch is chosen by declared return type, and SQL parameters come from sqlPara
        // itself, bound earlier from the @Para map or the positional args.
        Class<?> returnType = method.getReturnType();
        DbPro getDb = getDbPro(filterMap.get("Source").toString());
        // Needs both @PageNumber and @PageSize arguments, parsed from toString: page 2 with size
        // 10 gives paginate(2, 10, sqlPara).
        if (returnType == Page.class) {
            if (filterMap.containsKey("PageName")) {
                Map<String, Object> pageMap = (Map<String, Object>) filterMap.get("PageName");
                int pageNumber = Integer.valueOf(pageMap.get("PageNumber").toString());
                int pageSize = Integer.valueOf(pageMap.get("PageSize").toString());
                return getDb.paginate(pageNumber, pageSize, sqlPara);
            } else {
                throw new RuntimeException("PageName is null");
            }
        } else if (returnType == SqlPara.class) {
            // Returns the built SqlPara without running it, letting callers inspect or reuse the
            // SQL.
            return sqlPara;
        } else if (returnType == List.class) {
            // The element type comes from the generic signature, so the return type must be a
            // parameterized List. List<Record> uses find, and any other element type uses query.
            ParameterizedType pt = (ParameterizedType) method.getGenericReturnType();
            Class<?> type = (Class<?>) pt.getActualTypeArguments()[0];
            if (type == Record.class) {
                return getDb.find(sqlPara);
            } else {
                return getDb.query(sqlPara.getSql(), sqlPara.getPara());
            }
        } else if (returnType == Record.class) {
            return getDb.findFirst(sqlPara);
        } else if (returnType == long.class) {
            return getDb.queryLong(sqlPara.getSql(), sqlPara.getPara());
        } else if (returnType == int.class) {
            return getDb.queryInt(sqlPara.getSql(), sqlPara.getPara());
        } else if (returnType == boolean.class) {
            return getDb.queryBoolean(sqlPara.getSql(), sqlPara.getPara());
        } else if (returnType == String.class) {
            return getDb.queryStr(sqlPara.getSql(), sqlPara.getPara());
        } else {
            throw new RuntimeException("不能识别的此返回类型");
        }
    }

    /**
     * 占位符查询
     */
    private static Object returnPlaceholderQuery(Class<? extends BaseMapper> iclass, Method method, Map<String, Object> filterMap, SqlPara sqlPara) {
        // Runs sqlPara's SQL text but binds argsList positionally instead of sqlPara's parameters,
        // so ? placeholders must match the unannotated arguments in order. sqlPara must be
        // non-null, which needs @Sql or @Namespace on the method.
        Class<?> returnType = method.getReturnType();
        DbPro getDb = getDbPro(filterMap.get("Source").toString());
        List<Object> argsList = (List<Object>) filterMap.get("args");
        if (returnType == Page.class) {
            if (filterMap.containsKey("PageName")) {
                Map<String, Object> pageMap = (Map<String, Object>) filterMap.get("PageName");
                int pageNumber = Integer.valueOf(pageMap.get("PageNumber").toString());
                int pageSize = Integer.valueOf(pageMap.get("PageSize").toString());
                // parsePageSql splits the SQL into its select part and the remainder, the two
                // strings this paginate overload takes.
                String[] sqls = PageSqlKit.parsePageSql(sqlPara.getSql());
                return getDb.paginate(pageNumber, pageSize, sqls[0], sqls[1], argsList.toArray());
            } else {
                throw new RuntimeException("PageName is null");
            }
        } else if (returnType == SqlPara.class) {
            return sqlPara;
        } else if (returnType == List.class) {
            ParameterizedType pt = (ParameterizedType) method.getGenericReturnType();
            Class<?> type = (Class<?>) pt.getActualTypeArguments()[0];
            if (type == Record.class) {
                return getDb.find(sqlPara.getSql(), argsList.toArray());
            } else {
                return getDb.query(sqlPara.getSql(), argsList.toArray());
            }
        } else if (returnType == Record.class) {
            return getDb.findFirst(sqlPara.getSql(), argsList.toArray());
        } else if (returnType == long.class) {
            return getDb.queryLong(sqlPara.getSql(), argsList.toArray());
        } else if (returnType == int.class) {
            return getDb.queryInt(sqlPara.getSql(), argsList.toArray());
        } else if (returnType == boolean.class) {
            return getDb.queryBoolean(sqlPara.getSql(), argsList.toArray());
        } else if (returnType == String.class) {
            return getDb.queryStr(sqlPara.getSql(), argsList.toArray());
        } else {
            throw new RuntimeException("不能识别的此返回类型");
        }
    }

    /**
     * 过滤参数注解
     */
    private static Map<String, Object> parameterAnnotationsFilter(Class<? extends BaseMapper> iclass, Method method, Object[] args) {
        // Each argument goes to the first annotation that matches, checked in the order Source,
        // Para, PageNumber, PageSize. Unannotated arguments keep their order. Example: find(@Para
        // Kv kv, String a, @PageSize int s, @PageNumber int n) called with ({id:1}, "x", 10, 2)
        // yields Param {id=1}, PageName {PageNumber=2, PageSize=10}, Source main and args [x].
        Map<String, Object> returnMap = new HashMap<>();
        // The data source starts from @EnjoyTable configName, falls back to main when absent or
        // blank, and a @Source argument overrides it inside the loop.
        String configName = getFieldValue("configName", iclass);//数据源
        if (StrKit.isBlank(configName)) {
            configName = "main";
        }
        Map<String, Object> paramMap = new HashMap<>();//参数注解
        Map<String, Object> pageMap = new HashMap<>();//分页参数
        List<Object> argsList = new ArrayList<>();
        Parameter[] parameters = method.getParameters();
        for (int i = 0; i < parameters.length; i++) {
            Parameter parameter = parameters[i];

            if (parameter.isAnnotationPresent(Source.class)) {
                configName = (String) args[i];
            } else if (parameter.isAnnotationPresent(Para.class)) {
                // The argument must be a Kv. With several @Para arguments, later keys replace
                // earlier ones.
                paramMap.putAll((Kv) args[i]);
            } else if (parameter.isAnnotationPresent(PageNumber.class)) {
                pageMap.put("PageNumber", args[i]);
            } else if (parameter.isAnnotationPresent(PageSize.class)) {
                pageMap.put("PageSize", args[i]);
            } else {
                argsList.add(args[i]);
            }
        }

        // Param and PageName are stored only when non-empty, so later steps test them with
        // containsKey, while Source and args are always stored.
        if (paramMap.size() > 0) {
            returnMap.put("Param", paramMap);
        }
        if (pageMap.size() > 0) {
            returnMap.put("PageName", pageMap);
        }
        returnMap.put("Source", configName);
        returnMap.put("args", argsList);
        return returnMap;
    }

    /**
     * 获取Db
     */
    private static DbPro getDbPro(String configName) {
        // Db.use returns the DbPro bound to the named ActiveRecord configuration.
        return Db.use(configName);
    }

    /**
     * 解析并添加参数
     */
    private static SqlPara paramFilter(Method method, Map<String, Object> filterMap) {
        // @Namespace takes precedence over @Sql. With neither, null is returned, and the six
        // built-in QueryType codes never read it.
        Namespace namespace = method.getAnnotation(Namespace.class);
        Sql[] sqls = method.getAnnotationsByType(Sql.class);
        if (namespace != null) {
            // When any @Para argument was given, only its map feeds the template and the
            // unannotated arguments are not passed.
            if (filterMap.containsKey("Param")) {
                Map<String, Object> paramMap = (Map<String, Object>) filterMap.get("Param");
                return Db.getSqlPara(namespace.value(), paramMap);
            } else {
                List<Object> argsList = (List<Object>) filterMap.get("args");
                return Db.getSqlPara(namespace.value(), argsList.toArray());
            }
        } else if (sqls.length > 0) {
            // Repeated @Sql values are joined with no separator, so @Sql("select * ") then
            // @Sql("from t") renders select * from t.
            StringBuffer sb = new StringBuffer();
            for (Sql sql : sqls) {
                sb.append(sql.value());
            }
            if (filterMap.containsKey("Param")) {// 获取参数
                Map<String, Object> paramMap = (Map<String, Object>) filterMap.get("Param");
                return Db.getSqlParaByString(sb.toString(), paramMap);
            } else {
                List<Object> argsList = (List<Object>) filterMap.get("args");
                return Db.getSqlParaByString(sb.toString(), argsList.toArray());
            }

        }
        return null;
    }

    /**
     * 获取类注解上的值
     */
    private static String getFieldValue(String fieldName, Class<? extends BaseMapper> iclass) {
        // Returns null without @EnjoyTable or for a fieldName other than tableName or configName.
        // The annotation defaults are empty strings, so callers check with StrKit.isBlank.
        if (iclass.isAnnotationPresent(EnjoyTable.class)) {
            EnjoyTable enjoyTable = iclass.getAnnotation(EnjoyTable.class);
            if (fieldName.equals("tableName")) {
                return enjoyTable.name();
            } else if (fieldName.equals("configName")) {
                return enjoyTable.configName();
            }
        }
        return null;
    }

}
