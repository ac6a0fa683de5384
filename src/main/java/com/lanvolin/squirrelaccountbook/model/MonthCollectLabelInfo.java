/*
 * Holds one label's share of a month's totals: label text, amount, ratio and a maximum amount.
 * Like the category version it sorts by amount, largest first, but equality uses only the label.
 */
package com.lanvolin.squirrelaccountbook.model;

public class MonthCollectLabelInfo implements Comparable<MonthCollectLabelInfo> {

    private String label;
    private double money;
    private double ratio;
    private int recordId;
    private int imageType;
    /**
     * maxMoney is printed by toString but has no accessor here.
     */
    private double maxMoney;

    public MonthCollectLabelInfo() {
        super();
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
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
        return "MonthCollectLabelInfo{" +
                "_id=" + recordId +
                ", imageType=" + imageType +
                ", label='" + label + '\'' +
                ", money=" + money +
                ", rotio=" + ratio +
                ", maxMoney=" + maxMoney +
                '}';
    }

    /**
     * 进行比较
     */
    @Override
    public int compareTo(MonthCollectLabelInfo another) {
        return compareByMoney(another);
    }

    /**
     * 根据 money 比较
     */
    public int compareByMoney(MonthCollectLabelInfo another) {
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
        } else if (label != null) {
            MonthCollectLabelInfo collectInfo = (MonthCollectLabelInfo) obj;
            eq = label.equals(collectInfo.label);
        }
        return eq;
    }

    @Override
    public int hashCode() {
        // A null label hashes like the text 其它, so null-labelled objects share a bucket with a
        // real 其它 label. They still compare unequal, which hashing allows.
        return label == null ? "其它".hashCode() : label.hashCode();
    }

}
