/*
 * Reads and writes the light_point and light_time_list tables over plain JDBC, taking the URL,
 * user and password from application.properties on the classpath. The constructor loads the
 * properties once. Each public method opens its own connection through getConnection and closes it
 * with try-with-resources, so no connection is shared between calls. Lookups and updates go by IP
 * or point code, and getAllTime groups every stored time row by point. An SQLException is printed
 * and turned into a null result or a no-op.
 */
package com.zentenor.light.tcp;

import com.zentenor.light.entity.TimeStruct;
import com.zentenor.light.entity.TimeStructList;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Properties;

//Spring之外的数据库访问, 与application.properties使用同一个数据源配置
public class MysqlTool {
    private Properties properties = new Properties();

    /**
     * If reading fails, the properties stay empty, so getConnection passes null settings and each
     * later query fails into its own catch.
     */
    public MysqlTool() {
        try (InputStream inputStream = MysqlTool.class.getClassLoader().getResourceAsStream("application.properties")) {
            properties.load(inputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private Connection getConnection() throws SQLException {
        return DriverManager.getConnection(properties.getProperty("spring.datasource.url"),
                properties.getProperty("spring.datasource.username"),
                properties.getProperty("spring.datasource.password"));
    }

    /**
     * Returns the first matching point code, or null when no row has this IP or the query fails.
     */
    public String getPointCodeByIp(String ip) {
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement("select point_code from light_point where ip=?")) {
            statement.setString(1, ip);
            ResultSet resultSet = statement.executeQuery();
            return resultSet.next() ? resultSet.getString(1) : null;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void updateOnlineByPointCode(String pointCode, boolean online) {
        updateByPointCode("update light_point set online=? where point_code=?", pointCode, online);
    }

    public void updateLightStateByPointCode(String pointCode, boolean state) {
        updateByPointCode("update light_point set state=? where point_code=?", pointCode, state);
    }

    /**
     * Shared by both flag updates: parameter 1 is the boolean column and parameter 2 the point
     * code, so sql must place them in that order. An unknown code updates zero rows without error.
     */
    private void updateByPointCode(String sql, String pointCode, boolean value) {
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            statement.setBoolean(1, value);
            statement.setString(2, pointCode);
            statement.executeUpdate();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    //所有点的开关时间, 按点编号分组
    public HashMap<String, TimeStructList> getAllTime() {
        // A point with no time rows gets no entry, so callers must handle a missing key as well as
        // a null map on failure.
        HashMap<String, TimeStructList> timeStructListMap = new HashMap<>();
        try (Connection connection = getConnection();
             PreparedStatement statement = connection.prepareStatement("select point_code, on_time, off_time from light_time_list")) {
            ResultSet resultSet = statement.executeQuery();
            while (resultSet.next()) {
                // computeIfAbsent creates the list on a point's first row, and later rows append
                // to it. On and off times are added together, so index i of both lists comes from
                // the same row. Example: rows (P1,06:00,07:00) and (P1,18:00,23:00) give onTime
                // [6:00,18:00] and offTime [7:00,23:00].
                TimeStructList timeStructList = timeStructListMap.computeIfAbsent(resultSet.getString(1), code -> new TimeStructList());
                timeStructList.onTime.add(toTimeStruct(resultSet.getString(2)));
                timeStructList.offTime.add(toTimeStruct(resultSet.getString(3)));
            }
            return timeStructListMap;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

    //"HH:mm" -> TimeStruct, Integer.valueOf保证LightControlThread中的==比较成立
    private TimeStruct toTimeStruct(String time) {
        // Example: "06:05" splits to ["06","05"], giving hour 6 and min 5. A value without a colon
        // makes timeList[1] throw ArrayIndexOutOfBoundsException, which getAllTime does not catch.
        String[] timeList = time.split(":");
        TimeStruct timeStruct = new TimeStruct();
        timeStruct.hour = Integer.valueOf(timeList[0]);
        timeStruct.min = Integer.valueOf(timeList[1]);
        return timeStruct;
    }
}
