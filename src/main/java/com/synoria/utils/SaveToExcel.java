/*
 * Keeps an append-only log spreadsheet, eCab.xls in the zip path directory, using JExcelApi. The
 * constructor creates the file with a header row only when it does not yet exist. parseData turns
 * one JSON log record into a row, and writeToExcel appends that row after the last used one by
 * copying the existing workbook back onto the same file.
 */
package com.synoria.utils;

import com.synoria.bean.ECabRequestBean;
import com.synoria.map.Utils;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveToExcel {
    private WritableWorkbook wwb;
    private String excelPath;
    private File excelFile;

    public SaveToExcel() {
        // The path is fixed, so every instance reads and writes the same file.
        excelPath = Utils.getZipPath() + File.separator + "eCab.xls";
        excelFile = new File(excelPath);
        createExcel(excelFile);
    }

    //创建excel表格
    public void createExcel(File file) {
        try {
            // An existing file is left as it is; only a new file gets the five header columns:
            // method, user, response, time, request.
            if (!file.exists()) {
                wwb = Workbook.createWorkbook(file);//创建excel文件
                WritableSheet ws = wwb.createSheet("sheet1", 0);//写入第一个工作表
                Label lbl1 = new Label(0, 0, "MethodName");//通过Label定义表头
                Label lbl2 = new Label(1, 0, "userId");
                Label lbl3 = new Label(2, 0, "responseString");
                Label lbl4 = new Label(3, 0, "time");
                Label lbl5 = new Label(4, 0, "request");

                ws.addCell(lbl1);
                ws.addCell(lbl2);
                ws.addCell(lbl3);
                ws.addCell(lbl4);
                ws.addCell(lbl5);
                wwb.write();
                wwb.close();//关闭excel文件
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 解析json日志并写入excel
     * @param result result
     */
    public void parseData(String result) {
        try {
            // methodName, responseString and time are required, because getString throws when a
            // key is absent, and the empty catch then drops the record without a row. Request
            // entries are optional: each becomes ECabRequestBean.toString() plus "**", so two
            // entries give "A**B**". The userId column is always "00".
            JSONObject jsonObject = new JSONObject(result);
            String methodName = jsonObject.getString("methodName");
            String responseString = jsonObject.getString("responseString");
            String time = jsonObject.getString("time");
            JSONArray requestBeanList = jsonObject.optJSONArray("requestBeanList");
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("");
            if (requestBeanList != null && requestBeanList.length() > 0) {
                for (int i = 0; i < requestBeanList.length(); i++) {
                    JSONObject reqObj = requestBeanList.getJSONObject(i);
                    String requestName = reqObj.optString("requestName");
                    String requestValue = reqObj.optString("requestValue");
                    ECabRequestBean eCabRequestBean = new ECabRequestBean();
                    eCabRequestBean.setRequestName(requestName);
                    eCabRequestBean.setRequestValue(requestValue);
                    stringBuilder.append(eCabRequestBean.toString()).append("**");
                }
            }
            writeToExcel(methodName, "00", responseString, time, stringBuilder.toString());
        } catch (Exception e) {

        }

    }


    /**
     * args(methodName,userId,responseString,time,request)
     */
    public void writeToExcel(Object... args) {
        try {
            // 将已经存在的Excel文件导入到输入流中
            Workbook oldWwb = Workbook.getWorkbook(excelFile);
            wwb = Workbook.createWorkbook(excelFile, oldWwb);
            // 获取第一页的sheet
            WritableSheet ws = wwb.getSheet(0);
            // 获取行数，作为新行的行号
            int row = ws.getRows();

            Label lab1 = new Label(0, row, args[0] + "");
            Label lab2 = new Label(1, row, args[1] + "");
            Label lab3 = new Label(2, row, args[2] + "");
            Label lab4 = new Label(3, row, args[3] + "");
            Label lab5 = new Label(4, row, args[4] + "");
            ws.addCell(lab1);
            ws.addCell(lab2);
            ws.addCell(lab3);
            ws.addCell(lab4);
            ws.addCell(lab5);
            wwb.write();
            // 关闭文件流
            wwb.close();
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

}
