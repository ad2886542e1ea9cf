/*
 * Holds one certificate record as ten text fields. The constructor fills them once through private
 * setters, and the public getters read them back. Being Serializable, an instance can be stored or
 * passed as a whole. Every value, including the two dates, stays a String exactly as given, and
 * null is allowed.
 */
package com.nortevia.xk.db.common;

import java.io.Serializable;

public class CertificationSet implements Serializable {
    /**
     * A fixed serial version keeps instances that were already serialized readable, as long as the
     * field set stays compatible.
     */
    private static final long serialVersionUID = 6353736505774404920L;
    
    private String subjectDN = null;
    private String issuerDN = null;
    private String policy = null;
    /**
     * Kept as text and never parsed, so whatever date format the caller used passes through
     * unchanged.
     */
    private String issuer_date = null;
    private String expire_date = null;
    private String serial = null;
    private String remark = null;
    private String cert = null;
    private String status = null;
    private String passwordType = null;

    /**
     * Arguments map one to one, in order, onto the fields. No value is checked, trimmed or
     * defaulted, so a null argument stays null.
     */
    public CertificationSet(String aSubjectDN, String aIssuerDN, String aPolicy, String aIssuer_date, String aExpire_date, String aSerial, String aRemark, String aCert, String aStatus, String aPasswordType) {
        setSubjectDN(aSubjectDN);
        setIssuerDN(aIssuerDN);
        setPolicy(aPolicy);
        setIssuer_date(aIssuer_date);
        setExpire_date(aExpire_date);
        setSerial(aSerial);
        setRemark(aRemark);
        setCert(aCert);
        setStatus(aStatus);
        setPasswordType(aPasswordType);
    }

    /**
     * The setters are private, so the constructor is the only place values are assigned. A built
     * instance cannot be altered through this class.
     */
    private void setSubjectDN(String aSubjectDN) {
        this.subjectDN = aSubjectDN;
    }

    public String getSubjectDN() {
        return subjectDN;
    }

    private void setIssuerDN(String aIssuerDN) {
        this.issuerDN = aIssuerDN;
    }

    public String getIssuerDN() {
        return issuerDN;
    }

    private void setPolicy(String aPolicy) {
        this.policy = aPolicy;
    }

    public String getPolicy() {
        return policy;
    }

    private void setIssuer_date(String aIssuer_date) {
        this.issuer_date = aIssuer_date;
    }

    public String getIssuer_date() {
        return issuer_date;
    }

    private void setExpire_date(String aExpire_date) {
        this.expire_date = aExpire_date;
    }

    public String getExpire_date() {
        return expire_date;
    }

    private void setSerial(String aSerial) {
        this.serial = aSerial;
    }

    public String getSerial() {
        return serial;
    }

    private void setRemark(String aRemark) {
        this.remark = aRemark;
    }

    public String getRemark() {
        return remark;
    }
    
    private void setCert(String aCert) {
        this.cert = aCert;
    }

    public String getCert() {
        return cert;
    }
    
    private void setStatus(String aStatus) {
        this.status = aStatus;
    }
    
    public String getStatus() {
        return status;
    }

    private void setPasswordType(String aPasswordType) {
        this.passwordType = aPasswordType;
    }

    public String getPasswordType() {
        return passwordType;
    }
}
