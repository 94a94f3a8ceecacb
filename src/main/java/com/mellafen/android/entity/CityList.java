/*
 * Holds a two-level tree: the city's districts, each with its own sub-districts. Every node
 * carries a name, a center and a check flag that list screens toggle through setCheck. Only the
 * innermost level has an adcode.
 */
package com.mellafen.android.entity;

import java.util.List;

/**
 * One city from the AMap district API, with its districts and their sub-districts. center is
 * "lng,lat"; check is UI state for the two picker lists and starts false.
 */
public class CityList {

    /**
     * Null unless filled in; the class never creates the list.
     */
    private List<DistrictsBeanX> districts;

    public List<DistrictsBeanX> getDistricts() {
        return districts;
    }

    public static class DistrictsBeanX {

        private String name;
        private String center;
        private List<DistrictsBean> districts;
        private boolean check;

        public String getName() {
            return name;
        }

        public String getCenter() {
            return center;
        }

        public List<DistrictsBean> getDistricts() {
            return districts;
        }

        public boolean isCheck() {
            return check;
        }

        public void setCheck(boolean check) {
            this.check = check;
        }

        /**
         * Leaf level, whose adcode is text. Its check flag is separate from its parent's, so
         * marking a sub-district leaves its district's flag unchanged.
         */
        public static class DistrictsBean {

            private String adcode;
            private String name;
            private String center;
            private boolean check;

            public String getAdcode() {
                return adcode;
            }

            public String getName() {
                return name;
            }

            public String getCenter() {
                return center;
            }

            public boolean isCheck() {
                return check;
            }

            public void setCheck(boolean check) {
                this.check = check;
            }
        }
    }
}
