/*
 * Turns response text into lists or single instances of the app's data classes. Each method wraps
 * the text in a JNode, walks the top-level array by index, copies named child values into a new
 * data object and adds it to an ArrayList, so the list order matches the array order. The result
 * and notes-context methods read one object instead of an array. Integer fields mostly go through
 * getStringToInt, which turns an empty value into 0; a few use Integer.parseInt or Integer.valueOf
 * directly, and an empty value there throws. Nested arrays (Options, children, Image, Video) are
 * walked in inner loops, and no state is kept between calls.
 */
package com.zalletix.safetybox.util;

import com.zalletix.safetybox.data.ComprehensiveTestPaperData;
import com.zalletix.safetybox.data.ComrehensiveTestRankData;
import com.zalletix.safetybox.data.ComrehensiveTestResultData;
import com.zalletix.safetybox.data.ComrehensiveTestWrongExamData;
import com.zalletix.safetybox.data.ExerciseTestTypeData;
import com.zalletix.safetybox.data.FastPlayData;
import com.zalletix.safetybox.data.KnowledgeBaseSafeBigTypeData;
import com.zalletix.safetybox.data.KnowledgeBaseSafeListData;
import com.zalletix.safetybox.data.KnowledgeBaseSafeSmallTypeData;
import com.zalletix.safetybox.data.KnowledgeBaseTeachChildrenTypeData;
import com.zalletix.safetybox.data.KnowledgeBaseTeachListData;
import com.zalletix.safetybox.data.KnowledgeBaseTeachTypeData;
import com.zalletix.safetybox.data.PracticalCourseListData;
import com.zalletix.safetybox.data.PracticalCourseTypeData;
import com.zalletix.safetybox.data.SafeCommunityCommentData;
import com.zalletix.safetybox.data.SafeCommunityNotesContextData;
import com.zalletix.safetybox.data.SafeCommunityNotesData;
import com.zalletix.safetybox.data.TestQuestionData;
import com.zalletix.safetybox.data.TestQuestionOptionsData;
import com.zalletix.safetybox.json.JNode;
import com.zalletix.safetybox.jsonlib.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Has only static methods and no fields, so the methods do not depend on each other and can be
 * called in any order.
 */
public class JsonUtil {
	
	/**
	 * Reads result as an array of items. It returns one FastPlayData per element, and an empty
	 * list when the array has no elements.
	 */
	public static ArrayList<FastPlayData> getFastPlayListDataJson(
			String result) {
		ArrayList<FastPlayData> list = new ArrayList<FastPlayData>();
		
		JNode node = new JNode(result);

		JNode temp;
		FastPlayData info;
		
		// The index i walks the elements in source order, so list position i always holds the data
		// from array element i.
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new FastPlayData();
			
			// The id, read status and type use getStringToInt, so an empty value gives 0. The text
			// fields are copied unchanged.
			info.setId(getStringToInt(temp,"FastPlayID"));
			info.setTitle(temp.getChild("Title").getString());
			info.setSubTitle(temp.getChild("SubTitle").getString());
			info.setTime(temp.getChild("PublishTime").getString());
			info.setHtmlContent(temp.getChild("HtmlContent").getString());
			info.setReadStatus(getStringToInt(temp,"ReadStatus"));
			info.setType(getStringToInt(temp,"Type"));
			info.setTypeImage(temp.getChild("TypeImage").getString());

			list.add(info);
		}
		return list;
	}

	/**
	 * Each element gives a type id, a name and an image; any other keys in the element are
	 * ignored.
	 */
	public static ArrayList<ExerciseTestTypeData> getExerciseTestTypeDataJson(
			String result) {
		ArrayList<ExerciseTestTypeData> list = new ArrayList<ExerciseTestTypeData>();
		
		JNode node = new JNode(result);

		JNode temp;
		ExerciseTestTypeData info;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new ExerciseTestTypeData();
			
			info.setTypeId(getStringToInt(temp,"QuizTypeID"));
			info.setName(temp.getChild("QuizTypeName").getString());
			info.setImage(temp.getChild("Image").getString());

			list.add(info);
		}
		return list;
	}
	
	public static ArrayList<ComprehensiveTestPaperData> getComprehensiveTestPaperDataJson(
			String result) {
		ArrayList<ComprehensiveTestPaperData> list = new ArrayList<ComprehensiveTestPaperData>();
		
		JNode node = new JNode(result);

		JNode temp;
		ComprehensiveTestPaperData info;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new ComprehensiveTestPaperData();
			
			// ExamID uses Integer.parseInt directly. An empty ExamID throws NumberFormatException
			// and stops the whole list, whereas an empty QuizType on the next line becomes 0.
			info.setExamID(Integer.parseInt(temp.getChild("ExamID").getString()));
			info.setQuizType(getStringToInt(temp,"QuizType"));
			info.setExamDesc(temp.getChild("ExamDesc").getString());;
			// QuizID and Status stay as strings here, even though QuizID is read as an int in the
			// question methods.
			info.setQuizID(temp.getChild("QuizID").getString());
			info.setStatus(temp.getChild("Status").getString());
			info.setCreateTime(temp.getChild("CreateTime").getString());

			list.add(info);
		}
		return list;
	}

	/**
	 * Fills every question field, including answer, explanation and NewID, and then the nested
	 * options of each question.
	 */
	public static ArrayList<TestQuestionData> getExerciseTestQuestionDataJson(
			String result) {
		ArrayList<TestQuestionData> list = new ArrayList<TestQuestionData>();
		
		JNode node = new JNode(result);

		JNode temp,optionTemp;
		TestQuestionData info;
		TestQuestionOptionsData optionData;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new TestQuestionData();
			
			info.setId(getStringToInt(temp, "QuizID"));
			info.setType(getStringToInt(temp, "QuizType"));
			info.setSingleFlag(getStringToInt(temp, "SingleFlag"));
			info.setQuizContent(temp.getChild("QuizContent").getString());
			info.setContentImage(temp.getChild("ContentImage").getString());
			info.setAnswer(temp.getChild("Answer").getString());
			info.setAnswerExplain(temp.getChild("AnswerExplain").getString());
			info.setNewID(temp.getChild("NewID").getString());
			
			// Options is an inner array. Each of its elements becomes one TestQuestionOptionsData
			// with its own QuizID.
			JNode jn = temp.getChild("Options");
			for(int j = 0; j < jn.length(); j++){
				optionTemp = jn.getChild(j);
				optionData = new TestQuestionOptionsData();
				optionData.setQuizID(getStringToInt(optionTemp,"QuizID"));
				optionData.setSalisa(optionTemp.getChild("Salisa").getString());
				optionData.setOptionText(optionTemp.getChild("OptionText").getString());
				optionData.setOptionImage(optionTemp.getChild("OptionImage").getString());
				// Appends to the list returned by getOptioanlContent, so the options keep their
				// JSON order under their question.
				info.getOptioanlContent().add(optionData);
			}

			list.add(info);
		}
		return list;
	}
	
	/**
	 * Reads fewer keys than the exercise variant: QuizType, Answer, AnswerExplain and NewID are
	 * never set, so they keep whatever TestQuestionData holds by default.
	 */
	public static ArrayList<TestQuestionData> getComprehensiveTestQuestionDataJson(
			String result) {
		ArrayList<TestQuestionData> list = new ArrayList<TestQuestionData>();
		
		JNode node = new JNode(result);

		JNode temp,optionTemp;
		TestQuestionData info;
		TestQuestionOptionsData optionData;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new TestQuestionData();
			
			info.setId(getStringToInt(temp, "QuizID"));
			info.setSingleFlag(getStringToInt(temp, "SingleFlag"));
			info.setQuizContent(temp.getChild("QuizContent").getString());
			info.setContentImage(temp.getChild("ContentImage").getString());
			
			JNode jn = temp.getChild("Options");
			for(int j = 0; j < jn.length(); j++){
				optionTemp = jn.getChild(j);
				optionData = new TestQuestionOptionsData();
				optionData.setQuizID(getStringToInt(optionTemp,"QuizID"));
				optionData.setSalisa(optionTemp.getChild("Salisa").getString());
				optionData.setOptionText(optionTemp.getChild("OptionText").getString());
				optionData.setOptionImage(optionTemp.getChild("OptionImage").getString());
				info.getOptioanlContent().add(optionData);
			}

			list.add(info);
		}
		return list;
	}
	
	/**
	 * Reads result as one object rather than an array and returns a single filled instance.
	 */
	public static ComrehensiveTestResultData getComrehensiveTestResultDataJson(
			String result) {
		
		JNode temp = new JNode(result);
		ComrehensiveTestResultData info = new ComrehensiveTestResultData();
			
		info.setRankNum(getStringToInt(temp,"RankNum"));
		info.setUserID(getStringToInt(temp,"UserID"));
		info.setChildID(getStringToInt(temp,"ChildID"));
		info.setExamID(getStringToInt(temp,"ExamID"));
		// Score, RightNum, ErrorNum and CreateTime are stored as the raw strings, while the
		// id-like fields are converted to int.
		info.setScore(temp.getChild("Score").getString());
		info.setRightNum(temp.getChild("RightNum").getString());
		info.setErrorNum(temp.getChild("ErrorNum").getString());
		info.setCreateTime(temp.getChild("CreateTime").getString());
		info.setQuizResultID(getStringToInt(temp,"QuizResultID"));
		
		return info;
	}

	/**
	 * Same question layout as the other question methods, but QuizType and SingleFlag are kept as
	 * strings. The answer fields are read after the options loop.
	 */
	public static ArrayList<ComrehensiveTestWrongExamData> getComrehensiveTestWrongExamDataJson(
			String result) {
		ArrayList<ComrehensiveTestWrongExamData> list = new ArrayList<ComrehensiveTestWrongExamData>();
		
		JNode node = new JNode(result);

		JNode temp,optionTemp;
		ComrehensiveTestWrongExamData info;
		TestQuestionOptionsData optionData;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new ComrehensiveTestWrongExamData();
			
			// QuizID uses Integer.parseInt, so an empty value throws here instead of becoming 0.
			info.setQuizID(Integer.parseInt(temp.getChild("QuizID").getString()));
			info.setQuizType(temp.getChild("QuizType").getString());
			info.setSingleFlag(temp.getChild("SingleFlag").getString());
			info.setQuizContent(temp.getChild("QuizContent").getString());
			info.setContentImage(temp.getChild("ContentImage").getString());
			
			JNode jn = temp.getChild("Options");
			for(int j = 0; j < jn.length(); j++){
				optionTemp = jn.getChild(j);
				optionData = new TestQuestionOptionsData();
				optionData.setQuizID(getStringToInt(optionTemp,"QuizID"));
				optionData.setSalisa(optionTemp.getChild("Salisa").getString());
				optionData.setOptionText(optionTemp.getChild("OptionText").getString());
				optionData.setOptionImage(optionTemp.getChild("OptionImage").getString());
				info.getOptioanlContent().add(optionData);
			}
			info.setAnswer(temp.getChild("Answer").getString());
			info.setAnswerExplain(temp.getChild("AnswerExplain").getString());

			list.add(info);
		}
		return list;
	}
	
	public static ArrayList<ComrehensiveTestRankData> getComrehensiveTestRankDataJson(
			String result) {
		ArrayList<ComrehensiveTestRankData> list = new ArrayList<ComrehensiveTestRankData>();
		
		JNode node = new JNode(result);

		JNode temp;
		ComrehensiveTestRankData info;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new ComrehensiveTestRankData();
			
			// RankNum and Score are kept as strings. ExamID, ChildID and UserID go through
			// Integer.valueOf, so an empty or non-numeric value throws NumberFormatException.
			info.setRankNum(temp.getChild("RankNum").getString());
			info.setScore(temp.getChild("Score").getString());
			info.setExamID(Integer.valueOf(temp.getChild("ExamID").getString()));
			info.setChildID(Integer.valueOf(temp.getChild("ChildID").getString()));
			info.setChildName(temp.getChild("ChildName").getString());
			info.setUserID(Integer.valueOf(temp.getChild("UserID").getString()));
			info.setHead(temp.getChild("HeadImage").getString());
			info.setSchoolName(temp.getChild("SchoolName").getString());

			list.add(info);
		}
		return list;
	}
	
	public static ArrayList<PracticalCourseTypeData> getPracticalCourseTypeDataJson(
			String result) {
		ArrayList<PracticalCourseTypeData> list = new ArrayList<PracticalCourseTypeData>();
		
		JNode node = new JNode(result);

		JNode temp;
		PracticalCourseTypeData info;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new PracticalCourseTypeData();
			
			// TypeID is parsed directly and throws on an empty value, while OrderNum below gives 0
			// when empty.
			info.setTypeId(Integer.parseInt(temp.getChild("TypeID").getString()));
			info.setName(temp.getChild("Name").getString());
			info.setImage(temp.getChild("Image").getString());
			info.setOrderNum(getStringToInt(temp,"OrderNum"));

			list.add(info);
		}
		return list;
	}

	public static ArrayList<PracticalCourseListData> getPracticalCourseListDataJson(
			String result) {
		ArrayList<PracticalCourseListData> list = new ArrayList<PracticalCourseListData>();
		
		JNode node = new JNode(result);

		JNode temp;
		PracticalCourseListData info;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new PracticalCourseListData();
			
			// Both ids use getStringToInt; the remaining fields, including HTML content, are
			// stored as text.
			info.setPCID(getStringToInt(temp,"PCID"));
			info.setTypeID(getStringToInt(temp,"TypeID"));
			info.setTitle(temp.getChild("Title").getString());
			info.setSubTitle(temp.getChild("SubTitle").getString());
			info.setThumnail(temp.getChild("Thumnail").getString());
			info.setPublishTime(temp.getChild("PublishTime").getString());
			info.setHtmlContent(temp.getChild("HtmlContent").getString());

			list.add(info);
		}
		return list;
	}

	public static ArrayList<KnowledgeBaseSafeBigTypeData> getKnowledgeBaseSafeBigTypeDataJson(
			String result) {
		ArrayList<KnowledgeBaseSafeBigTypeData> list = new ArrayList<KnowledgeBaseSafeBigTypeData>();
		
		JNode node = new JNode(result);

		JNode temp;
		KnowledgeBaseSafeBigTypeData info;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new KnowledgeBaseSafeBigTypeData();
			
			// Each element is one top-level category. Its id and OrderNum map to 0 when empty.
			info.setBigTypeID(getStringToInt(temp,"BigTypeID"));
			info.setTypeDesc(temp.getChild("TypeDesc").getString());
			info.setImage(temp.getChild("Image").getString());
			info.setOrderNum(getStringToInt(temp,"OrderNum"));

			list.add(info);
		}
		return list;
	}

	public static ArrayList<KnowledgeBaseSafeSmallTypeData> getKnowledgeBaseSafeSmallTypeDataJson(
			String result) {
		ArrayList<KnowledgeBaseSafeSmallTypeData> list = new ArrayList<KnowledgeBaseSafeSmallTypeData>();
		
		JNode node = new JNode(result);

		JNode temp;
		KnowledgeBaseSafeSmallTypeData info;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new KnowledgeBaseSafeSmallTypeData();
			
			// Each element carries its own BigTypeID, which ties it to a parent category.
			info.setSmallTypeID(getStringToInt(temp,"SmallTypeID"));
			info.setBigTypeID(getStringToInt(temp,"BigTypeID"));
			info.setTypeDesc(temp.getChild("TypeDesc").getString());
			info.setImage(temp.getChild("Image").getString());

			list.add(info);
		}
		return list;
	}
	
	public static ArrayList<KnowledgeBaseSafeListData> getKnowledgeBaseSafeListDataJson(
			String result) {
		ArrayList<KnowledgeBaseSafeListData> list = new ArrayList<KnowledgeBaseSafeListData>();
		
		JNode node = new JNode(result);

		JNode temp;
		KnowledgeBaseSafeListData info;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new KnowledgeBaseSafeListData();
			
			// Same layout as the practical course list, keyed by SNID.
			info.setSNID(getStringToInt(temp,"SNID"));
			info.setTypeID(getStringToInt(temp,"TypeID"));
			info.setTitle(temp.getChild("Title").getString());
			info.setSubTitle(temp.getChild("SubTitle").getString());
			info.setPublishTime(temp.getChild("PublishTime").getString());
			info.setThumnail(temp.getChild("Thumnail").getString());
			info.setHtmlContent(temp.getChild("HtmlContent").getString());

			list.add(info);
		}
		return list;
	}

	/**
	 * Builds a two-level tree. Each top-level element becomes a KnowledgeBaseTeachTypeData whose
	 * child list is filled from its children array.
	 */
	public static ArrayList<KnowledgeBaseTeachTypeData> getKnowledgeBaseTeachTypeDataJson(
			String result) {
		ArrayList<KnowledgeBaseTeachTypeData> list = new ArrayList<KnowledgeBaseTeachTypeData>();
		
		JNode node = new JNode(result);

		JNode temp,temp2;
		KnowledgeBaseTeachTypeData data;
		KnowledgeBaseTeachChildrenTypeData info;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			data = new KnowledgeBaseTeachTypeData();
			
			data.setBigTypeID(Integer.valueOf(temp.getChild("BigTypeID").getString()));
			data.setBigTypeDesc(temp.getChild("BigTypeDesc").getString());
			// A new list is made for every parent, so no parent shares child entries with another.
			List<KnowledgeBaseTeachChildrenTypeData> childrenData = 
					new ArrayList<KnowledgeBaseTeachChildrenTypeData>();
			
			// The key is lowercase "children", unlike the other keys. It is looked up again on
			// every pass of the loop and for each element.
			for(int j=0 ;j< temp.getChild("children").length();j++){
				temp2 = temp.getChild("children").getChild(j);
				info = new KnowledgeBaseTeachChildrenTypeData();
				// SmallTypeID uses Integer.parseInt, so an empty value throws and ends parsing of
				// the whole tree.
				info.setSmallTypeID(Integer.parseInt(temp2.getChild("SmallTypeID").getString()));
				info.setTypeDesc(temp2.getChild("TypeDesc").getString());
				info.setImage(temp2.getChild("Image").getString());
				childrenData.add(info);
			}
			data.setChildren(childrenData);

			list.add(data);
		}
		return list;
	}
	
	public static ArrayList<KnowledgeBaseTeachListData> getKnowledgeBaseTeachListDataJson(
			String result) {
		ArrayList<KnowledgeBaseTeachListData> list = new ArrayList<KnowledgeBaseTeachListData>();
		
		JNode node = new JNode(result);

		JNode temp;
		KnowledgeBaseTeachListData info;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new KnowledgeBaseTeachListData();
			
			// Same layout as the safe list, keyed by DSID.
			info.setDSID(getStringToInt(temp,"DSID"));
			info.setTypeID(getStringToInt(temp,"TypeID"));
			info.setTitle(temp.getChild("Title").getString());
			info.setSubTitle(temp.getChild("SubTitle").getString());
			info.setPublishTime(temp.getChild("PublishTime").getString());
			info.setThumnail(temp.getChild("Thumnail").getString());
			info.setHtmlContent(temp.getChild("HtmlContent").getString());

			list.add(info);
		}
		return list;
	}
	
	/**
	 * Each note has an id, text, image and video URL arrays, counters and author details.
	 */
	public static ArrayList<SafeCommunityNotesData> getSafeCommunityNotesDataJson(
			String result) {
		ArrayList<SafeCommunityNotesData> list = new ArrayList<SafeCommunityNotesData>();
		
		JNode node = new JNode(result);

		JNode temp;
		SafeCommunityNotesData info;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new SafeCommunityNotesData();
			
			info.setSCID(getStringToInt(temp,"SCID"));
			info.setContent(temp.getChild("Content").getString());
			
			// Image is read as a raw JSONArray. Each entry becomes a string through
			// String.valueOf, so a numeric entry 5 becomes "5".
			try {
				JSONArray ja = temp.getChild("Image").getArray();
				List<String> images = new ArrayList<String>();
				for (int j = 0; j < ja.length(); j++) {
					images.add(String.valueOf(ja.get(j)));
				}
				info.setImage(images);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Video has its own try block, so a failure in Image does not stop the videos from
			// being read.
			try {
				JSONArray ja = temp.getChild("Video").getArray();
				List<String> videos = new ArrayList<String>();
				for (int j = 0; j < ja.length(); j++) {
					videos.add(String.valueOf(ja.get(j)));
				}
				info.setVideo(videos);
			} catch (Exception e) {
				e.printStackTrace();
			}
			info.setCommentNum(getStringToInt(temp,"CommentNum"));
			info.setCreateTime(temp.getChild("CreateTime").getString());
			// CanDelete arrives as text and is stored as an int, with empty mapped to 0.
			info.setCanDelete(getStringToInt(temp,"CanDelete"));
			info.setHeadImage(temp.getChild("HeadImage").getString());
			info.setChildName(temp.getChild("ChildName").getString());

			list.add(info);
		}
		return list;
	}
	
	/**
	 * Reads one note object, with the same image and video handling as the list version plus class
	 * and school names.
	 */
	public static SafeCommunityNotesContextData getSafeCommunityNotesContextDataJson(
			String result) {
		
		JNode temp = new JNode(result);
		SafeCommunityNotesContextData info = new SafeCommunityNotesContextData();
			
		info.setSCID(getStringToInt(temp, "SCID"));
		info.setContent(temp.getChild("Content").getString());

		try {
			JSONArray ja = temp.getChild("Image").getArray();
			List<String> images = new ArrayList<String>();
			for (int j = 0; j < ja.length(); j++) {
				images.add(String.valueOf(ja.get(j)));
			}
			info.setImage(images);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			JSONArray ja = temp.getChild("Video").getArray();
			List<String> videos = new ArrayList<String>();
			for (int j = 0; j < ja.length(); j++) {
				videos.add(String.valueOf(ja.get(j)));
			}
			info.setVideo(videos);
		} catch (Exception e) {
			e.printStackTrace();
		}

		info.setCommentNum(getStringToInt(temp, "CommentNum"));
		info.setCreateTime(temp.getChild("CreateTime").getString());
		info.setCanDelete(getStringToInt(temp, "CanDelete"));
		info.setChildName(temp.getChild("ChildName").getString());
		info.setClassName(temp.getChild("ClassName").getString());
		info.setSchoolName(temp.getChild("SchoolName").getString());
		info.setHead(temp.getChild("HeadImage").getString());
		
		return info;
	}

	public static ArrayList<SafeCommunityCommentData> getSafeCommunityCommentDataJson(
			String result) {
		ArrayList<SafeCommunityCommentData> list = new ArrayList<SafeCommunityCommentData>();
		
		JNode node = new JNode(result);

		JNode temp;
		SafeCommunityCommentData info;
		
		for (int i = 0; i < node.length(); i++) {
			temp = node.getChild(i);
			info = new SafeCommunityCommentData();
			
			info.setSCDID(getStringToInt(temp,"SCDID"));
			// UserID uses Integer.parseInt while ChildID uses getStringToInt, so only an empty
			// UserID throws.
			info.setUserID(Integer.parseInt(temp.getChild("UserID").getString()));
			info.setChildID(getStringToInt(temp,"ChildID"));
			info.setContent(temp.getChild("Content").getString());
			info.setCreateTime(temp.getChild("CreateTime").getString());
			info.setChildName(temp.getChild("ChildName").getString());
			info.setClassName(temp.getChild("ClassName").getString());
			info.setSchoolName(temp.getChild("SchoolName").getString());
			info.setHead(temp.getChild("HeadImage").getString());

			list.add(info);
		}
		return list;
	}
	
	/**
	 * JNode中的key返回的String转为int
	 * */
	public static int getStringToInt(JNode jNode,String childString){
		// Examples: "42" gives 42 and "-3" gives -3. "4.5", " 7", "abc" and "3000000000" all throw
		// NumberFormatException.
		String temp = jNode.getChild(childString).getString();
		// Only the exact empty string is mapped to 0; the check is written as "".equals(temp) so
		// that it cannot throw when temp is null.
		return "".equals(temp) ? 0 : Integer.parseInt(temp);
	}
}
