/*
 * Lists the five statistic periods, each giving a fixed int code through its own getValue body and
 * a display string through toString. The code is what goes into bundles and comes back through
 * createFromValue, the isIt checks compare codes, and the string is matched against pager titles.
 */
package com.quavitor.player.statistics.statisticenums;

import java.io.Serializable;

public enum StatisticEventType implements Serializable {

    OVERALL("OVERALL") {
        @Override
        public int getValue() {
            return 0;
        }
    },

    DAY("DAY") {
        @Override
        public int getValue() {
            return 5;
        }
    },

    WEEK("WEEK") {
        @Override
        public int getValue() {
            return 3;
        }
    },

    MONTH("MONTH") {
        @Override
        public int getValue() {
            return 2;
        }
    },

    YEAR("YEAR") {
        @Override
        public int getValue() {
            return 1;
        }
    };

    private final String name;

    StatisticEventType(String name) {
        this.name = name;
    }

    /**
     * Scans every constant in turn; the codes are 0, 1, 2, 3 and 5, so 4 or any other value
     * returns null.
     */
    public static StatisticEventType createFromValue(int value){
        for (StatisticEventType eventType: values()){
            if(eventType.getValue() == value){
                return eventType;
            }
        }

        return null;
    }

    public abstract int getValue();

    /**
     * Returns the index of the first title equal to this type's string, e.g. WEEK in
     * {"OVERALL","DAY","WEEK"} gives 2, and -1 when none matches; each title is dereferenced, so
     * none may be null.
     */
    public int getPagerPositionByPagerTitles(String[] pagerTitles){
        int positionInsidePager = -1;
        for (int i = 0; i < pagerTitles.length; i++){
            if(pagerTitles[i].equals(name)){
                positionInsidePager = i;
                break;
            }
        }

       return positionInsidePager;
    }

    public boolean isItOverall(){
        return  getValue() == OVERALL.getValue();
    }

    public boolean isItDay(){
        return  getValue() == DAY.getValue();
    }

    public boolean isItWeek(){
        return  getValue() == WEEK.getValue();
    }

    public boolean isItMonth(){
        return  getValue() == MONTH.getValue();
    }

    public boolean isItYear(){
        return  getValue() == YEAR.getValue();
    }

    @Override
    public String toString() {
        return name;
    }
}
