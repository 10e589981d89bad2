package ru.norvolin.gov.visitpeterburg.activities;

/**
 * Only the shared drawer behaviour of MainDrawerActivity.
 */
public class PanoActivity extends MainDrawerActivity {
}
