/*
 * Holds one client in string form. The full constructor takes the clients table's columns in their
 * declared order, and the no-argument constructor with setters lets a row be filled one field at a
 * time. Nothing is computed in this class.
 */
package com.lanvemex.android.dtos;

/**
 * A client of the reseller, as stored in the clients table. noDaysFromSignUp is worked out for the
 * Latest tab and not stored.
 */
public class ClientListDto {

    /**
     * Maps to user_id, the table's primary key, so it identifies exactly one client in the
     * database.
     */
    private String userId;
    /**
     * firstName, lastName and userName map to the columns f_name, l_name and u_name.
     */
    private String firstName;
    private String lastName;
    private String userName;
    private String mobileNumber;
    private String company;
    private String industry;
    private String address;
    private String country;
    /**
     * Kept as the stored text, so comparing expiries or counting days needs parsing first.
     */
    private String expiry;
    private String email;
    private String type;
    private String date;
    private String status;
    /**
     * promoBalance and transBalance map to promo_bal and trans_bal. As strings they must be parsed
     * before any sum, and parsing a null or empty value throws rather than giving zero.
     */
    private String promoBalance;
    private String transBalance;
    private String lastLogin;
    /**
     * Neither a table column nor a constructor argument, so it stays null until
     * setNoDaysFromSignUp runs.
     */
    private String noDaysFromSignUp;

    /**
     * Leaves every field null, for code that sets values one at a time.
     */
    public ClientListDto() {
    }

    /**
     * Argument order follows the clients columns exactly, from user_id first to last_login last.
     * Every argument is a String, so swapping two of them still compiles and stores each value in
     * the other's field.
     */
    public ClientListDto(String userId, String firstName, String lastName, String userName, String mobileNumber, String company, String industry, String address, String country, String expiry, String email, String type, String date, String status, String promoBalance, String transBalance, String lastLogin) {
        this.userId = userId;
        this.firstName = firstName;
        this.lastName = lastName;
        this.userName = userName;
        this.mobileNumber = mobileNumber;
        this.company = company;
        this.industry = industry;
        this.address = address;
        this.country = country;
        this.expiry = expiry;
        this.email = email;
        this.type = type;
        this.date = date;
        this.status = status;
        this.promoBalance = promoBalance;
        this.transBalance = transBalance;
        this.lastLogin = lastLogin;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getExpiry() {
        return expiry;
    }

    public void setExpiry(String expiry) {
        this.expiry = expiry;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getPromoBalance() {
        return promoBalance;
    }

    public void setPromoBalance(String promoBalance) {
        this.promoBalance = promoBalance;
    }

    public String getTransBalance() {
        return transBalance;
    }

    public void setTransBalance(String transBalance) {
        this.transBalance = transBalance;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(String lastLogin) {
        this.lastLogin = lastLogin;
    }

    /**
     * A string like the other fields, so a day count must be formatted as text before it is set.
     */
    public String getNoDaysFromSignUp() {
        return noDaysFromSignUp;
    }

    public void setNoDaysFromSignUp(String noDaysFromSignUp) {
        this.noDaysFromSignUp = noDaysFromSignUp;
    }
}
