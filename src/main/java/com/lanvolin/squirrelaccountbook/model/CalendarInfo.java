/*
 * Holds one calendar cell: a day label, whether the day is today or selected, a grade, and a list
 * of Account3 entries for that day. toString prints all of these, including dayInfos, which has no
 * getter or setter here.
 */
package com.lanvolin.squirrelaccountbook.model;

import java.util.List;

public class CalendarInfo {

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public boolean isToday() {
        return today;
    }

    public void setToday(boolean today) {
        this.today = today;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    @Override
    public String toString() {
        return "CalenderInfo [day=" + day + ", isToday=" + today + ", isSel="
                + selected + ", grade=" + grade + ", dayInfos=" + dayInfos + "]";
    }

    private String day;
    private boolean today;
    private boolean selected;
    private int grade;
    private List<Account3> dayInfos;

}
