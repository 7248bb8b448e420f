package com.cynovia.irunningplus.utils;

/**
 * One entry of TrainingRecords, stored with Gson by PathUtil.saveTrainingRecords.
 */
public class Workout {
}
