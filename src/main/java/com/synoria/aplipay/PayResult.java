package com.synoria.aplipay;

public class PayResult {
}
