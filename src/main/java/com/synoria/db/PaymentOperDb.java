/*
 * Stores payment data per user in the local xUtils database: a chosen default payment mode, a
 * balance kept in a text column, and two kinds of bound accounts. OrangePayBean rows are matched
 * by user, style and account number, and CreditCardBean rows by user, style and card number.
 * getDefaultPayment and hasBindPaymentMode build on the first-row lookups getFirstPayment and
 * getFirstPayment2. Balance changes go through BigDecimal, so adding and subtracting float amounts
 * keeps the decimal digits the floats print as. Database errors are printed and swallowed; methods
 * then return null, false or 0, or skip the write.
 */
package com.synoria.db;

import com.synoria.taxi.bean.BalanceBean;
import com.synoria.taxi.bean.CreditCardBean;
import com.synoria.taxi.bean.DefaultPaymentModeBean;
import com.synoria.taxi.bean.OrangePayBean;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.db.sqlite.WhereBuilder;
import com.lidroid.xutils.exception.DbException;

import java.math.BigDecimal;
import java.util.List;

public class PaymentOperDb {

    /**
     * Holds the single instance created by syncInit.
     */
    public static PaymentOperDb instance = null;

    private PaymentOperDb() {
    }

    /**
     * 实例化
     */
    public static PaymentOperDb getInstance() {
        // The unsynchronized check skips locking once the instance exists, and syncInit checks
        // again under the class lock, so two threads racing here still create only one object.
        if (instance == null) {
            syncInit();
        }

        return instance;
    }

    private static synchronized void syncInit() {
        if (instance == null) {
            instance = new PaymentOperDb();
        }
    }

    /**
     * Resolution order: with isCludeBalance true, a stored DefaultPaymentModeBean for the user
     * wins. Otherwise, or when none is stored, the user's first OrangePayBean is used, then the
     * first CreditCardBean. With no accounts at all, or on a database error, the result is null. A
     * default built from an account is returned without being saved.
     */
    public DefaultPaymentModeBean getDefaultPayment(long myUserId, boolean isCludeBalance) {
        try {
            if (isCludeBalance) {
                DefaultPaymentModeBean defaultBean = DbUtilDao.getDb()
                        .findFirst(Selector.from(DefaultPaymentModeBean.class).where("userId", "=", myUserId));
                if (defaultBean != null) {
                    return defaultBean;
                }
            }

            DefaultPaymentModeBean defaultBean = new DefaultPaymentModeBean();
            defaultBean.setUserId(myUserId);
            OrangePayBean bean = getFirstPayment(myUserId);
            if (bean != null) {
                defaultBean.setAccountNumber(bean.getAccountNumber());
                defaultBean.setStyle(bean.getStyle());
                defaultBean.setAccuontId(bean.getId());
                return defaultBean;
            }

            CreditCardBean creditBean = getFirstPayment2(myUserId);
            if (creditBean != null) {
                defaultBean.setAccountNumber(creditBean.getCardNum());
                defaultBean.setStyle(creditBean.getStyle());
                defaultBean.setAccuontId(creditBean.getId());
                return defaultBean;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void updateDefualtPayment(DefaultPaymentModeBean defaulBean) {
        try {
            // deleteAll clears the default rows of every user, not only this user's, so the table
            // holds at most the single row saved next; if that save fails after the delete, no
            // default remains.
            DbUtilDao.getDb().deleteAll(DefaultPaymentModeBean.class);
            DbUtilDao.getDb().save(defaulBean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean hasBindPaymentMode(long myUserId) {
        // True when the user has at least one OrangePayBean or CreditCardBean row; the second
        // query runs only if the first finds nothing.
        if(getFirstPayment(myUserId) != null || getFirstPayment2(myUserId) != null) {
            return true;
        } else {
            return false;
        }
    }

    public void deleteDefaultPayment(long myUserId, int style, String accountNumber) {
        try {
            // Removes the default only when user, style and account number all match, so deleting
            // an account that is not the default leaves the default in place.
            DbUtilDao.getDb().delete(DefaultPaymentModeBean.class,
                    WhereBuilder.b("userId", "=", myUserId)
                            .and("style", "=", style)
                            .and("accountNumber", "=", accountNumber));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    //BalanceBean
    public float getBalance(long myUserId){
        try {
            // The balance is stored as a string and parsed here. When the user has no row, an
            // empty BalanceBean for that user is saved so later updates find a row, and 0 is
            // returned.
            BalanceBean balanceBean = DbUtilDao.getDb().findFirst(Selector.from(BalanceBean.class).where("userId", "=", myUserId));
            if(balanceBean != null){
                return Float.parseFloat(balanceBean.getBalance());
            }else{
                balanceBean = new BalanceBean();
                balanceBean.setUserId(myUserId);
                DbUtilDao.getDb().save(balanceBean);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }

        return 0;
    }

    public void setBalance(long myUserId, float balance) {
        try {
            BalanceBean balanceBean = DbUtilDao.getDb().findFirst(Selector.from(BalanceBean.class).where("userId", "=", myUserId));
            if(balanceBean == null){
                balanceBean = new BalanceBean();
                balanceBean.setUserId(myUserId);
                // The float is written as text, e.g. 12.5f becomes "12.5".
                balanceBean.setBalance("" + balance);
                DbUtilDao.getDb().save(balanceBean);
            }else{
                balanceBean.setBalance("" + balance);
                // Only the balance column is written, so the row's other columns keep their stored
                // values.
                DbUtilDao.getDb().update(balanceBean, "balance");
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public boolean upDateBalance(long myUserId, float moneyValue, int changeType) {
        try {
            // changeType 0 subtracts moneyValue and refuses, returning false and writing nothing,
            // when the result would be negative; any other value adds it. Example: stored "10.5",
            // moneyValue 3.2f and changeType 0 give 7.3, which is saved as "7.3", and the method
            // returns true. With moneyValue 12 instead, the difference is -1.5 and the method
            // returns false.
            BalanceBean balanceBean = DbUtilDao.getDb().findFirst(Selector.from(BalanceBean.class).where("userId", "=", myUserId));
            if(balanceBean == null){
                balanceBean = new BalanceBean();
                balanceBean.setUserId(myUserId);
                DbUtilDao.getDb().save(balanceBean);
            }

            float curBalance = Float.parseFloat(balanceBean.getBalance());
            // Float.toString first turns 3.2f into "3.2". Building the BigDecimal from that text,
            // rather than from the float itself, keeps the short decimal form, so 10.5 minus 3.2
            // gives exactly 7.3.
            BigDecimal bean = new BigDecimal(Float.toString(curBalance));
            BigDecimal moneyBean = new BigDecimal(Float.toString(moneyValue));
            if(changeType == 0) {
                if(bean.subtract(moneyBean).floatValue() < 0){
                    return false;
                }
                curBalance = bean.subtract(moneyBean).floatValue();
            }else{
                curBalance = bean.add(moneyBean).floatValue();
            }
            balanceBean.setBalance("" + curBalance);
            DbUtilDao.getDb().update(balanceBean, "balance");
            return true;
        } catch (DbException e) {
            e.printStackTrace();
        }

        return false;
    }
    /*****OrangePayBean******/
    public boolean isPaymentInLocalDB(long myUserId,int style,String accountNumber){
        try {
            // Matches on user, style and account number; also returns false when the query fails.
            OrangePayBean orangePayBean = DbUtilDao.getDb().findFirst(Selector.from(OrangePayBean.class)
                    .where("userId", "=", myUserId)
                    .and("style", "=", style)
                    .and("accountNumber", "=", accountNumber));
            if(orangePayBean != null){
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void delPaymentFormLocalDB(OrangePayBean orangePayBean){
        try {
            // Deletes every OrangePayBean row matching the bean's user, account number and style;
            // the bean's own row id plays no part.
            DbUtilDao.getDb().delete(OrangePayBean.class,
                    WhereBuilder.b("userId", "=", orangePayBean.getUserId())
                            .and("accountNumber", "=", orangePayBean.getAccountNumber())
                            .and("style", "=", orangePayBean.getStyle()));

        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public OrangePayBean getFirstPayment(long myUserId) {
        OrangePayBean orangePayBean = null;
        try {
            // Returns whichever matching row the query yields first, with no ordering applied;
            // returns null when the user has none or the query fails.
            orangePayBean = DbUtilDao.getDb().findFirst(Selector.from(OrangePayBean.class).where("userId", "=", myUserId));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return orangePayBean;
    }

    public void addPaymentToLocalDB(OrangePayBean bean) {
        try {
            // Inserts the bean as given; callers that want to avoid a second row for the same
            // account can test isPaymentInLocalDB first.
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public List<OrangePayBean> getAllPayment(long myUserId){
        List<OrangePayBean> orangePayBeans = null;
        try {
            orangePayBeans = DbUtilDao.getDb().findAll(Selector.from(OrangePayBean.class).where("userId", "=", myUserId));
            // An empty result is turned into null, so callers only need to check for null.
            if(orangePayBeans != null && orangePayBeans.size()>0){
                return orangePayBeans;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*****CreditCardBean******/
    public boolean isPayment2InLocalDB(long myUserId,int style,String cardNum){
        try {
            // Same matching as isPaymentInLocalDB, with the card number in place of the account
            // number.
            CreditCardBean creCradBean = DbUtilDao.getDb().findFirst(Selector.from(CreditCardBean.class)
                    .where("userId", "=", myUserId)
                    .and("style", "=", style)
                    .and("cardNum", "=", cardNum));
            if(creCradBean != null){
                return true;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void delPayment2FormLocalDB(CreditCardBean creCradBean){
        try {
            // Same matching as the OrangePayBean delete, with the card number in place of the
            // account number.
            DbUtilDao.getDb().delete(CreditCardBean.class,
                    WhereBuilder.b("userId", "=", creCradBean.getUserId())
                            .and("cardNum", "=", creCradBean.getCardNum())
                            .and("style", "=", creCradBean.getStyle()));
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public CreditCardBean getFirstPayment2(long myUserId) {
        CreditCardBean creCradBean = null;
        try {
            // The user's first credit card row, unordered; getDefaultPayment falls back to it only
            // when no OrangePayBean row exists.
            creCradBean = DbUtilDao.getDb().findFirst(Selector.from(CreditCardBean.class).where("userId", "=", myUserId));
        } catch (DbException e) {
            e.printStackTrace();
        }

        return creCradBean;
    }

    public void addPayment2ToLocalDB(CreditCardBean bean) {
        try {
            DbUtilDao.getDb().save(bean);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }
    public List<CreditCardBean> getAllPayment2(long myUserId){
        List<CreditCardBean> creCradBeans = null;
        try {
            creCradBeans = DbUtilDao.getDb().findAll(Selector.from(CreditCardBean.class).where("userId", "=", myUserId));
            // As in getAllPayment, no rows gives null rather than an empty list.
            if(creCradBeans != null && creCradBeans.size()>0){
                return creCradBeans;
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return null;
    }
}
