/*
 * A nested holder in which VirtualNumEntity wraps a DataBean. The DataBean carries Message,
 * RequestId and Code strings plus a SecretBindDTOBean, which holds Extension, SecretNo and SubsId.
 * Every reference starts null, so a chain such as getData().getSecretBindDTO().getSecretNo() needs
 * a null check at each level.
 */
package com.mellafen.android.entity;

public class VirtualNumEntity {

    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        /**
         * The field names are capitalized while the accessors use bean-style names like
         * getMessage. A binder that matches by field name sees "Message", and one that matches by
         * accessor sees "message".
         */
        private String Message;
        private String RequestId;
        private String Code;
        private SecretBindDTOBean SecretBindDTO;

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            Message = message;
        }

        public String getRequestId() {
            return RequestId;
        }

        public void setRequestId(String requestId) {
            RequestId = requestId;
        }

        public String getCode() {
            return Code;
        }

        public void setCode(String code) {
            Code = code;
        }

        public SecretBindDTOBean getSecretBindDTO() {
            return SecretBindDTO;
        }

        public void setSecretBindDTO(SecretBindDTOBean secretBindDTO) {
            SecretBindDTO = secretBindDTO;
        }

        /**
         * Static, so an instance can be built on its own without an enclosing DataBean.
         */
        public static class SecretBindDTOBean {
            private String Extension;
            private String SecretNo;
            private String SubsId;

            public String getExtension() {
                return Extension;
            }

            public void setExtension(String extension) {
                Extension = extension;
            }

            public String getSecretNo() {
                return SecretNo;
            }

            public void setSecretNo(String secretNo) {
                SecretNo = secretNo;
            }

            public String getSubsId() {
                return SubsId;
            }

            public void setSubsId(String subsId) {
                SubsId = subsId;
            }
        }
    }
}
