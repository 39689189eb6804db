/*
 * Declares a model class that has no fields or methods.
 */
package com.miriria.great.model

class CommentPageParams {
}
