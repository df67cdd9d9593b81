/*
 * Holds one user's account, name, body and profile data as a mutable bean that can be serialized
 * and copied with clone. The display name and the age are derived on read: getFullName rebuilds
 * the name from surname and firstname on every call, and getAge recomputes the age from birthdate
 * through CSDateFormatUtil and caches it in the age field. cleanUserInfo resets only some of the
 * state, so credentials and several profile fields survive it. clone returns a copy whose String
 * fields are new instances; primitives and the isHeight box are copied by super.clone.
 */
package com.draralor.three.bean;

import android.text.TextUtils;

import com.draralor.utils.CSDateFormatUtil;

import java.io.Serializable;

public class CSUserInfo implements Serializable, Cloneable {

    /* 登录账号、密码信息 */
    String loginname;
    String surname;        // 姓
    String firstname;        // 名
    String password;        // 密码
    /*用户身体信息*/
    int sex;    // 性别
    int height;    // 身高
    float weight;    // 体重
    long birthdate;    // 生日
    long pid;        // 跑步计划id
    long aid;        // 动作id
    /*其他信息*/
    String fullName;        // 姓名
    /**
     * Cache for the derived age: getAge overwrites it whenever birthdate is non-zero, so a value
     * from setAge only survives while birthdate is 0.
     */
    int age;    // 年龄
    int drug;    // 是否服药 1:是 0:否
    int posture;    // 体位
    private boolean isHaveCalibrate;
    String vtoken;        // 返回vtoken
    int isFirst;    // 是否新用户: 1: 新用户 0: 老用户
    int isPwd;    // 是否需要更改密码： 1: 不需要 0: 需要
    int isPhone;    // 是否绑定过手机号 : 1:绑定 0: 未绑定
    private String location;    // 主要生活工作地点
    private String address;
    private String bloodtype; // 血型
    private String imgurl;    //头像图片地址
    private String updatets;    //更新时间
    private String ssn;
    private String phone;
    private String email;
    private String deviceId;    //登录设备id
    private int uid;    // 用户ID
    private int estatus;    // 是否试用期，1:试用期，2：非试用期
    private long haid;
    private String ehash;	//心电在线报告地址
    /**
     * Boxed so it can be null; cleanUserInfo sets it back to null rather than 0, and getIsHeight
     * returns the box as is, so a caller that assigns it to an int must handle null.
     */
    private Integer isHeight; // 是否走跑登高
    private String bust;   // 胸围
    private int weakhand;
    private String nativeplace;
    private String nation;
    private String job;
    /**
     * Every new instance starts at 1, and cleanUserInfo does not reset it.
     */
    private int headIndexColor = 1;
    private String thirdPartLoginname; //第三方登录名


    public CSUserInfo() {
    }

    /**
     * Sets only the login name and password; every other field keeps its default, with
     * headIndexColor at 1 and the rest at null, 0 or false.
     */
    public CSUserInfo(String loginname, String password) {
        this.loginname = loginname;
        this.password = password;
    }

    /**
     * Treats the whole name as the first name with an empty surname, so getFullName returns
     * fullName unchanged, or "" when fullName is null or empty.
     */
    public CSUserInfo(long pid, String fullName) {
        this.pid = pid;
        this.fullName = fullName;
        this.firstname = fullName;
        this.surname = "";
    }

    public CSUserInfo(String loginname, String surname, String firstname, int sex, int height, float weight, long birthdate, long pid) {
        this.loginname = loginname;
        this.surname = surname;
        this.firstname = firstname;
        this.sex = sex;
        this.height = height;
        this.weight = weight;
        this.birthdate = birthdate;
        this.pid = pid;
        // Uses the same precedence as getFullName, with no separator between the parts: surname
        // "A" and firstname "bc" give "Abc", and a lone part is used alone; when both parts are
        // null or empty, fullName stays null, while getFullName would return "".
        if (!TextUtils.isEmpty(firstname) && !TextUtils.isEmpty(surname)) {

            this.fullName = surname + firstname;

        } else if (!TextUtils.isEmpty(firstname)) {

            fullName = firstname;

        } else if (!TextUtils.isEmpty(surname)) {
            fullName = surname;
        }
    }

    public String getFullName() {
        // Built from the parts on every call instead of read from the fullName field;
        // TextUtils.isEmpty treats null and "" alike, so a missing part is skipped, and "" comes
        // back when both parts are missing.
        if (!TextUtils.isEmpty(firstname) && !TextUtils.isEmpty(surname)) {

            return surname + firstname;

        } else if (!TextUtils.isEmpty(firstname)) {

            return firstname;

        } else if (!TextUtils.isEmpty(surname)) {
            return surname;
        }

        return "";
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getLoginname() {

        return loginname;
    }

    public void setLoginname(String loginname) {
        this.loginname = loginname;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastName() {
        String lastStr = "";
        // Returns the last character of the trimmed first name, of the trimmed surname when the
        // first name is blank, or "" when both are blank; for example firstname "abc " trims to
        // "abc" and gives "c". trim() is called on firstname before any null check, so firstname
        // must be non-null, and so must surname whenever the first name trims to empty.
        if (!TextUtils.isEmpty(getFirstname().trim())) {//判断获取名字
            //去掉首尾空格
            lastStr = getFirstname().trim().substring(getFirstname().trim().length() - 1, getFirstname().trim().length());
        } else if (!TextUtils.isEmpty(getSurname().trim())) {
            //去掉首尾空格
            lastStr = getSurname().trim().substring(getSurname().trim().length() - 1, getSurname().trim().length());
        }
        return lastStr;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public long getBirthdate() {
        return birthdate;
    }

    public void setBirthdate(long birthdate) {
        this.birthdate = birthdate;
    }

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public long getAid() {
        return aid;
    }

    public void setAid(long aid) {
        this.aid = aid;
    }

    /**
     * 根据出生日期和当前日期计算年龄
     */
    public int getAge() {
        // A birthdate of 0 counts as unset, so the last stored age is returned: the value from
        // setAge or from an earlier call, or 0 by default. Otherwise the computed age is also
        // written into the age field as a side effect.
        if (0 != birthdate) {
            age = CSDateFormatUtil.getAge(birthdate);
        }
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getDrug() {
        return drug;
    }

    public void setDrug(int drug) {
        this.drug = drug;
    }

    public int getPosture() {
        return posture;
    }

    public void setPosture(int posture) {
        this.posture = posture;
    }

    public boolean isHaveCalibrate() {
        return isHaveCalibrate;
    }

    public void setHaveCalibrate(boolean haveCalibrate) {
        isHaveCalibrate = haveCalibrate;
    }

    public String getVtoken() {
        return vtoken;
    }

    public void setVtoken(String vtoken) {
        this.vtoken = vtoken;
    }

    public int getIsFirst() {
        return isFirst;
    }

    public void setIsFirst(int isFirst) {
        this.isFirst = isFirst;
    }

    public int getIsPwd() {
        return isPwd;
    }

    public void setIsPwd(int isPwd) {
        this.isPwd = isPwd;
    }

    public int getIsPhone() {
        return isPhone;
    }

    public void setIsPhone(int isPhone) {
        this.isPhone = isPhone;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBloodtype() {
        return bloodtype;
    }

    public void setBloodtype(String bloodtype) {
        this.bloodtype = bloodtype;
    }

    public String getImgurl() {
        return imgurl;
    }

    public void setImgurl(String imgurl) {
        this.imgurl = imgurl;
    }

    public String getUpdatets() {
        return updatets;
    }

    public void setUpdatets(String updatets) {
        this.updatets = updatets;
    }

    public String getSsn() {
        return ssn;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public int getEstatus() {
        return estatus;
    }

    public void setEstatus(int estatus) {
        this.estatus = estatus;
    }

    public long getHaid() {
        return haid;
    }

    public void setHaid(long haid) {
        this.haid = haid;
    }

    public void setEhash(String ehash) {
        this.ehash = ehash;
    }

    public String getEhash() {
        return ehash;
    }

    public void setIsHeight(Integer isheight) {
        this.isHeight = isheight;
    }

    public Integer getIsHeight() {
        return this.isHeight;
    }

    public String getBust() {
        return bust;
    }

    public void setBust(String bust) {
        this.bust = bust;
    }

    public int getWeakhand()
    {
        return this.weakhand;
    }
    public void  setWeakhand(int  weakhand)
    {
        this.weakhand = weakhand;
    }

    public String getNativeplace() {
        return nativeplace;
    }

    public void setNativeplace(String nativeplace) {
        this.nativeplace = nativeplace;
    }

    public String getNation() {
        return nation;
    }

    public void setNation(String nation) {
        this.nation = nation;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public int getHeadIndexColor() {
        return headIndexColor;
    }

    public void setHeadIndexColor(int headIndexColor) {
        this.headIndexColor = headIndexColor;
    }

   /** 清除用户信息
    */
    public void cleanUserInfo(){
        // Resets the login, name, contact, body and id fields to empty or zero. password, vtoken,
        // fullName, deviceId, location, imgurl, ssn, haid, ehash and every other field not
        // assigned here keep their values.
        surname="";        // 姓
        firstname="";        // 名
        loginname="";      // 账号
        address="";
        bloodtype ="";
        // With birthdate at 0, getAge stops recomputing and keeps returning the age cached before
        // the reset, because age itself is not cleared here.
        birthdate=0;    // 生日
        // Sex goes back to 109 here, not to 0 like the other numeric fields.
        sex=109;    // 性别
        weight=0.0f;    // 体重
        height=0;    // 身高
        phone="";
        email="";
        uid = 0;
        pid=0;
        aid=0;
        estatus = 0;
        isHeight = null;
        updatets = "";
    }

    public String getThirdPartLoginname() {
        return thirdPartLoginname;
    }

    public void setThirdPartLoginname(String thirdPartLoginname) {
        this.thirdPartLoginname = thirdPartLoginname;
    }

    @Override
    public String toString() {
        // Lists every field in declaration order, vtoken included; the password is masked. age
        // shows the value last stored, which can be stale until getAge is called.
        return "CSUserInfo{" +
                "loginname='" + loginname + '\'' +
                ", surname='" + surname + '\'' +
                ", firstname='" + firstname + '\'' +
                ", password='****'" +
                ", sex=" + sex +
                ", height=" + height +
                ", weight=" + weight +
                ", birthdate=" + birthdate +
                ", pid=" + pid +
                ", aid=" + aid +
                ", fullName='" + fullName + '\'' +
                ", age=" + age +
                ", drug=" + drug +
                ", posture=" + posture +
                ", isHaveCalibrate=" + isHaveCalibrate +
                ", vtoken='" + vtoken + '\'' +
                ", isFirst=" + isFirst +
                ", isPwd=" + isPwd +
                ", isPhone=" + isPhone +
                ", location='" + location + '\'' +
                ", address='" + address + '\'' +
                ", bloodtype='" + bloodtype + '\'' +
                ", imgurl='" + imgurl + '\'' +
                ", updatets='" + updatets + '\'' +
                ", ssn='" + ssn + '\'' +
                ", phone='" + phone + '\'' +
                ", email='" + email + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", uid=" + uid +
                ", estatus=" + estatus +
                ", haid=" + haid +
                ", ehash='" + ehash + '\'' +
                ", isHeight=" + isHeight +
                ", bust='" + bust + '\'' +
                ", weakhand=" + weakhand +
                ", nativeplace='" + nativeplace + '\'' +
                ", nation='" + nation + '\'' +
                ", job='" + job + '\'' +
                ", headIndexColor=" + headIndexColor +
                ", thirdPartLoginname='" + thirdPartLoginname + '\'' +
                '}';
    }

    @Override
    public CSUserInfo clone() throws CloneNotSupportedException {
        // super.clone copies every field, primitives and references alike. The calls below then
        // replace each String with a new instance holding the same characters, so the copy shares
        // no String objects with this one. isHeight stays the same Integer reference, and an
        // Integer value cannot be changed.
        CSUserInfo ui = (CSUserInfo) super.clone();
        // Each of these copies keeps a null field null instead of calling toCharArray on it.
        ui.setLoginname(this.loginname == null ? null : String.copyValueOf(this.loginname.toCharArray()));
        ui.setSurname(this.surname == null ? null : String.copyValueOf(this.surname.toCharArray()));
        ui.setFirstname(this.firstname == null ? null : String.copyValueOf(this.firstname.toCharArray()));
        ui.setPassword(this.password == null ? null : String.copyValueOf(this.password.toCharArray()));
        ui.setFullName(this.fullName == null ? null : String.copyValueOf(this.fullName.toCharArray()));
        ui.setVtoken(this.vtoken == null ? null : String.copyValueOf(this.vtoken.toCharArray()));
        ui.setLocation(this.location == null ? null : String.copyValueOf(this.location.toCharArray()));
        ui.setAddress(this.address == null ? null : String.copyValueOf(this.address.toCharArray()));
        ui.setBloodtype(this.bloodtype == null ? null : String.copyValueOf(this.bloodtype.toCharArray()));
        ui.setImgurl(this.imgurl == null ? null : String.copyValueOf(this.imgurl.toCharArray()));
        ui.setUpdatets(this.updatets == null ? null : String.copyValueOf(this.updatets.toCharArray()));
        ui.setSsn(this.ssn == null ? null : String.copyValueOf(this.ssn.toCharArray()));
        ui.setPhone(this.phone == null ? null : String.copyValueOf(this.phone.toCharArray()));
        ui.setEmail(this.email == null ? null : String.copyValueOf(this.email.toCharArray()));
        ui.setDeviceId(this.deviceId == null ? null : String.copyValueOf(this.deviceId.toCharArray()));
        ui.setEhash(this.ehash == null ? null : String.copyValueOf(this.ehash.toCharArray()));
        ui.setBust(this.bust == null ? null : String.copyValueOf(this.bust.toCharArray()));
        ui.setNativeplace(this.nativeplace == null ? null : String.copyValueOf(this.nativeplace.toCharArray()));
        ui.setNation(this.nation == null ? null : String.copyValueOf(this.nation.toCharArray()));
        ui.setJob(this.job == null ? null : String.copyValueOf(this.job.toCharArray()));
        ui.setThirdPartLoginname(this.thirdPartLoginname == null ? null : String.copyValueOf(this.thirdPartLoginname.toCharArray()));
        return ui;
    }
}
