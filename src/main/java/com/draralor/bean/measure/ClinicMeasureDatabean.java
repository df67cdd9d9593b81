/*
 * Plain data holder that pairs a person's login name, first name, surname, sex and birthdate with
 * sys, dia and sts values; it has only accessors and a toString, with no persistence, validation
 * or derived values.
 */
package com.draralor.bean.measure;

public class ClinicMeasureDatabean {

    private String loginname;
    private String firstname;
    private String surname;
    private int sex;
    private long birthdate;
    private int sys;
    private int dia;
    private long sts;

    public long getBirthdate() {
        return birthdate;
    }

    public int getDia() {
        return dia;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLoginname() {
        return loginname;
    }

    public int getSex() {
        return sex;
    }

    public long getSts() {
        return sts;
    }

    public String getSurname() {
        return surname;
    }

    public int getSys() {
        return sys;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setSts(long sts) {
        this.sts = sts;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setSys(int sys) {
        this.sys = sys;
    }

    /**
     * Prints every field, including the names and the birthdate, so logging this object writes
     * personal details into the log.
     */
    @Override
    public String toString() {
        return "ClinicMeasureDatabean{" +
                "loginname='" + loginname + '\'' +
                ", firstname='" + firstname + '\'' +
                ", surname='" + surname + '\'' +
                ", sex=" + sex +
                ", birthdate=" + birthdate +
                ", sys=" + sys +
                ", dia=" + dia +
                ", sts=" + sts +
                '}';
    }
}
