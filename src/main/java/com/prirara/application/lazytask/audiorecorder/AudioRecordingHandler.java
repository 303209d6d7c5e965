package com.prirara.application.lazytask.audiorecorder;

/**
 * Interface definition for a callback to be invoked by the AudioRecordingService,
 * notifying who implement the interface that AudioRecording has ended.
 *
 */
public interface AudioRecordingHandler {
	/*
	 * выполнение по завершении процесса записи
	 */
    public void onRecordSuccess();
    
    /*
     * выполнение при неожиданной остановке записи
     */
    public void onRecordingError();

    /*
     * выполнение при ошибке сохранения записи
     */
    public void onRecordSaveError();
    
    /**
     * array of bytes containing the signal for displaying the waveform
     *
     * @param bytes captured signal data
     */
    public void onFftDataCapture(byte[] bytes);
}
