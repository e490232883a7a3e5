/*
 * Wraps a user profile in a nested UserBean whose fields are read through getters; only sex has a
 * setter, so it is the one field callers can change in place.
 */
package ht.sview.bean;

/**
 * The reply of user/info: the user's profile.
 */
public class UserInfoBean {

    private UserBean user;

    public UserBean getUser() {
        return user;
    }

    public static class UserBean {
        private String id;
        private String nickname;
        private String phone;
        private String email;
        /**
         * A numeric code with no values defined in this class; setSex lets callers change it after
         * the bean is built.
         */
        private int sex;
        private String photo;

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public String getPhone() {
            return phone;
        }

        public String getEmail() {
            return email;
        }

        public int getSex() {
            return sex;
        }

        public void setSex(int sex) {
            this.sex = sex;
        }

        public String getPhoto() {
            return photo;
        }
    }
}
