/*
 * Holds one category's share of a month's totals: name, type, amount and ratio. Instances sort by
 * amount, largest first, while equality and hashing use only type and name. So a sort can place
 * two entries with equal amounts in either order, and a hash set keeps one entry per type and
 * name.
 */
package com.lanvolin.squirrelaccountbook.model;

/**
 * 记录一个月之内的收支汇总信息
 */
public class MonthCollectInfo implements Comparable<MonthCollectInfo> {

    private String name;
    private int type;
    private double money;
    /**
     * ratio is stored exactly as set; nothing here ties it to money.
     */
    private double ratio;
    private int recordId;
    private int imageType;

    public MonthCollectInfo() {
        super();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public double getMoney() {
        return money;
    }

    public void setMoney(double money) {
        this.money = money;
    }

    public double getRatio() {
        return ratio;
    }

    public void setRatio(double rotio) {
        this.ratio = rotio;
    }

    @Override
    public String toString() {
        return "MonthCollectInfo [_id=" + recordId + ", type=" + type
                + ", imageType=" + imageType + ", money=" + money + ", rotio="
                + ratio + "]";
    }

    /**
     * 进行比较
     */
    @Override
    public int compareTo(MonthCollectInfo another) {
        return compareByMoney(another);
    }

    /**
     * 根据 money 比较
     */
    public int compareByMoney(MonthCollectInfo another) {
        // Compares another's amount with this one, so a sort puts larger amounts first.
        return Double.compare(another.getMoney(), getMoney());
    }

    @Override
    public boolean equals(Object obj) {
        boolean eq = false;
        if (this == obj) {
            eq = true;
        } else if (obj == null) {
            eq = false;
        } else if (getClass() != obj.getClass()) {
            eq = false;
        } else {
            MonthCollectInfo collectInfo = (MonthCollectInfo) obj;
            // Both type and name must match; entries whose money or ratio differ still count as
            // equal.
            if (type == collectInfo.type) {
                eq = name.equals(collectInfo.name);
            }
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // Combines type and name the same way equals compares them. For example, type 1 with name
        // "a" gives 31 * 1 + 97 = 128, so equal objects always share a hash.
        return 31 * type + name.hashCode();
    }

}
