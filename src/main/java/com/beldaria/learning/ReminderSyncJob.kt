package com.beldaria.learning

import android.app.job.JobParameters
import android.app.job.JobService

import java.util.concurrent.Executors

import unnamed.ReminderScheduler

class ReminderSyncJob : JobService() {
    override fun onStartJob(params: JobParameters): Boolean {
        sync.execute {
            val failed = runCatching { ReminderScheduler.instance.fetchPlan(applicationContext) }.isFailure
            jobFinished(params, failed)
        }
        return true
    }

    override fun onStopJob(params: JobParameters) = true

    companion object {
        private val sync = Executors.newSingleThreadExecutor()
    }
}
