package com.synoria.aplipay;

public class OrderInfoUtil2_0 {
}
