/*
 * Plain holder with a getter and setter for each field. The date is split into three strings, none
 * checked or combined here, and userid ties the record to one user.
 */
package bean;

/**
 * 最近一次拉取订单的日期（timelist表）
 */
public class TimeBean {

    private String day;
    private String month;
    private String year;
    private String userid;

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
