package io.zenlevik.Peer;

/**
 * Options for MediaConnection.answer.
 */
public class AnswerOption {
}
