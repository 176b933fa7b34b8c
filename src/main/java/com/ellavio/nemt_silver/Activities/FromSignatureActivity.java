package com.ellavio.nemt_silver.Activities;

/**
 * Signs an agreement form: the same screen and upload as SignatureActivity, with the form id
 * ("1", "2" or "3") as the Status extra.
 */
public class FromSignatureActivity extends SignatureActivity {
}
