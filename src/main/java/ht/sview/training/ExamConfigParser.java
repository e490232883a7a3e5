/*
 * Reads an exam-training XML project into a list of Course objects, building each from one
 * Exam_Task element. parseDocument walks the fixed path root, ConfigurationList,
 * Exam_Configuration, TaskList, Exam_Task, and hands each task to parseTask. parseTask then fans
 * out to helpers for assemblies, steps, exam options and answers, and those helpers share
 * parseVectors and parseCameraViews. All attribute and text values are stored as strings, and no
 * helper checks or converts them. The class keeps no state between calls, so its methods can be
 * called in any order on any element of the right shape.
 */
package ht.sview.training;

import ht.svbase.util.Log;
import ht.sview.training.model.CalloutAction;
import ht.sview.training.model.Callout;
import ht.sview.training.model.Camera2;
import ht.sview.training.model.Course;
import ht.sview.training.model.ExamAnswer;
import ht.sview.training.model.ExamDialog;
import ht.sview.training.model.ExamQuestion;
import ht.sview.training.model.Hint;
import ht.sview.training.model.MessageAction;
import ht.sview.training.model.Option;
import ht.sview.training.model.Page;
import ht.sview.training.model.Property2;
import ht.sview.training.model.Scene;
import ht.sview.training.model.Transform;
import ht.sview.training.model.Vector4;
import ht.sview.training.model.Visible;
import ht.sview.training.model.Window2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Stateless DOM walker: every method builds fresh model objects from the element or node list it
 * is given and returns them.
 */
public class ExamConfigParser {

    /**
     * Returns null, not an empty list, when the file cannot be opened; once the file is open, the
     * result is whatever parseDocument returns, which is never null.
     */
    public List<Course> loadFromPath(String projectPath) {
        
        File projectFile = new File(projectPath);
        List<Course> courses = null;
        try {
            // The stream is not closed here, because parseDocument closes it in its finally block
            // whether parsing succeeds or fails.
            FileInputStream input = new FileInputStream(projectFile);
            courses = parseDocument(input);
        } catch (FileNotFoundException fne) {
            fne.printStackTrace();
        }
        return courses;
    }
    
    /**
     * Maps one Exam_Task element to a Course. Attributes are copied by name into setters whose
     * names differ from them: name goes to description, isAutoPartAttachAllowed to icon path,
     * description to background path, id to title, and order to image path. An attribute the
     * element lacks leaves that setter uncalled.
     */
    private Course parseTask(Node nd) {
        Course course = new Course();
        Element element = (Element) nd;
        NamedNodeMap nodeMap =nd.getAttributes();
        for (int i = 0; i < nodeMap.getLength(); i++) {
            Node node = nodeMap.item(i);
            if ("name".equals(node.getNodeName())) {
                course.setDescription(node.getNodeValue());
            }
            if ("isAutoPartAttachAllowed".equals(node.getNodeName())) {
                course.setIconPath(node.getNodeValue());
            }
            if ("description".equals(node.getNodeName())) {
                course.setBackgroundPath(node.getNodeValue());
            }
            if ("id".equals(node.getNodeName())) {
                course.setTitle(node.getNodeValue());
            }
            if ("order".equals(node.getNodeName())) {
                course.setImagePath(node.getNodeValue());
            }
        }
        // Only direct children are examined here, in document order; any child element whose name
        // is not matched below is ignored.
        NodeList nodeList  = element.getChildNodes();
        List<Property2> properties = new ArrayList<Property2>();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            // Node type 1 is the DOM ELEMENT_NODE constant, so text, comment and whitespace nodes
            // between elements are skipped.
            if (node.getNodeType() == 1) {
                Element theElement = (Element)node;
                if ("AssocAssemblies".equals(theElement.getNodeName())) {
                    // If a task holds more than one AssocAssemblies child, each one replaces the
                    // previous list, so the last one wins.
                    properties = parseAssocAssemblies(theElement);
                    course.setProperties(properties);
                } else if ("Exam_Step".equals(theElement.getNodeName())) {
                    Page step = new Page();
                    step = parseStep(theElement);
                    course.setPage(step);
                } else if ("StepList".equals(theElement.getNodeName())) {
                    List<Page> steps = new ArrayList<>();
                    // getElementsByTagName searches all descendants, so Exam_Step elements nested
                    // at any depth under StepList are read, each through the fuller parseStepFull.
                    steps = parseSteps(theElement.getElementsByTagName("Exam_Step"));
                    course.setPages(steps);
                } else if ("ExamMode".equals(theElement.getNodeName())) {
                    Log.e("", theElement.getNodeName() + "");
                    // The exam options come from every Examination element anywhere under
                    // ExamMode, and the log line only records the element name.
                    course.setOptions(parseExaminations(theElement.getElementsByTagName("Examination")));
                }
            }
        }
        return course;
    }

    /**
     * Builds one Option per node in the list. Each node is expected to carry both isTimer and
     * examtime attributes; if either is absent, getNamedItem returns null and the following
     * getNodeValue call throws a NullPointerException, which ends the whole parse.
     */
    public List<Option> parseExaminations(NodeList nodeList) {
        List<Option> examinations = new ArrayList<>();
        Option examination = new Option();
        for (int i = 0; i < nodeList.getLength(); i++) {
            examination = new Option();
            Node examinationNode = nodeList.item(i);
            NamedNodeMap nodeMap =examinationNode.getAttributes();
            // isTimer is stored as the enabled flag and examtime as the name, both as raw strings.
            examination.setEnabled(nodeMap.getNamedItem("isTimer").getNodeValue());
            examination.setName(nodeMap.getNamedItem("examtime").getNodeValue());
            examinations.add(examination);
        }
        return examinations;
    }

    /**
     * Parses the stream and collects one Course per Exam_Task found on the fixed element path. Any
     * exception during building or parsing is printed and swallowed, so the caller gets whatever
     * courses were added before it; with an unreadable document that is an empty list.
     */
    public List<Course> parseDocument(InputStream is) {
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        // If the parser rejects one of these features, the catch below leaves the remaining
        // features unset and parsing continues with the factory's defaults.
        try {
            // keep external entities and DTDs from being loaded
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (ParserConfigurationException e) {
            // the platform parser does not support these features
        }
        Document doc = null;
        List<Course> courses = new ArrayList<>();
        try {
            DocumentBuilder db = dbf.newDocumentBuilder();
            // The whole document is loaded into memory as a DOM tree before any traversal starts.
            doc = db.parse(is);
            Element documentElement = doc.getDocumentElement();
            // Only direct children are compared at each level, so ConfigurationList,
            // Exam_Configuration, TaskList and Exam_Task must sit exactly in that nesting;
            // elements outside this path, or at other depths, are never reached.
            NodeList listTraining = documentElement.getChildNodes();
            for (int i = 0; i < listTraining.getLength(); i++) {
                Node nd1 = listTraining.item(i);
                if (nd1.getNodeName().equals("ConfigurationList")) {
                    NodeList listtask = nd1.getChildNodes();
                    for (int j = 0; j < listtask.getLength(); j++) {
                        // Reusing nd1 is harmless because each loop reads its node fresh from its
                        // own list at the top of every iteration.
                        nd1 = listtask.item(j);
                        if (nd1.getNodeName().equals("Exam_Configuration")) {
                            NodeList listtask2 = nd1.getChildNodes();
                            for (int k = 0; k < listtask2.getLength(); k++) {
                                nd1 = listtask2.item(k);
                                // The Exam_Configuration-level ExamMode is left alone; exam
                                // options are read only from ExamMode elements inside each
                                // Exam_Task by parseTask.
                                if (nd1.getNodeName().equals("ExamMode")) {
                                    // ExamMode entries are skipped here
                                } else if (nd1.getNodeName().equals("TaskList")) {
                                    NodeList listtask3 = nd1.getChildNodes();
                                    for (int l = 0; l < listtask3.getLength(); l++) {
                                        nd1 = listtask3.item(l);
                                        // Text nodes report the name "#text", so name comparison
                                        // alone is enough to filter out whitespace between tasks.
                                        if (nd1.getNodeName().equals("Exam_Task")) {
                                            courses.add(parseTask(nd1));
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // A failure in one task aborts the remaining traversal; the list still holds the
            // courses parsed earlier.
            e.printStackTrace();
        } finally {
            try {
                // Closing in finally releases the file handle opened by loadFromPath even when
                // parsing throws.
                is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return courses;
    }

    /**
     * Turns every AssocAssembly element under root, at any depth, into a Property2 whose name is
     * the id attribute and whose value is the path attribute. A missing attribute leaves that
     * field unset, but the entry is still added.
     */
    public List<Property2> parseAssocAssemblies(Element root) {
        NodeList nodes = root.getElementsByTagName("AssocAssembly");
        List<Property2> list = new ArrayList<Property2>();
        Property2 ee = new Property2();
        for (int i = 0; i < nodes.getLength(); i++) {
            Property2 e = new Property2();
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                NamedNodeMap nnm = element.getAttributes();
                // XML forbids duplicate attribute names on one element, so each setter runs at
                // most once per element.
                for (int j = 0; j < nnm.getLength(); j++) {
                    Node n = nnm.item(j);
                    if ("id".equals(n.getNodeName())) {
                        e.setName(n.getNodeValue());
                    }
                    if ("path".equals(n.getNodeName())) {
                        e.setValue((n.getNodeValue()));
                    }
                }
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Reduced step reader used for an Exam_Step that sits directly under Exam_Task: the name
     * attribute becomes the subtitle and stepType becomes the text. Parts, actions, dialog,
     * question and answers are not read here, unlike in parseStepFull.
     */
    public Page parseStep(Element root) {
        Page step = new Page();
        NamedNodeMap nnm = root.getAttributes();
        for (int j = 0; j < nnm.getLength(); j++) {
            Node n = nnm.item(j);
            if ("name".equals(n.getNodeName())) {
                step.setSubtitle(n.getNodeValue());
            }
            if ("stepType".equals(n.getNodeName())) {
                step.setText(n.getNodeValue());
            }
        }
        // Only direct children are matched; when several PartsState or CameraTransform children
        // exist, the last of each kind replaces the earlier ones on the page.
        NodeList nodeList = root.getChildNodes();
        
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element theElement = (Element) node;
                if ("PartsState".equals(theElement.getNodeName())) {
                    List transforms = new ArrayList<>();
                    // The raw list from parsePartsState holds one sub-list per recognised child,
                    // in document order, so its element types vary.
                    transforms = parsePartsState(theElement);
                    step.setTransforms(transforms);
                } else if ("CameraTransform".equals(theElement.getNodeName())) {
                    List<Camera2> cameras = new ArrayList<>();
                    // Camera elements are collected from any depth under CameraTransform, and the
                    // resulting list is stored through setAnswers.
                    NodeList nodes = theElement.getElementsByTagName("Camera");
                    cameras = parseCameraViews(nodes);
                    step.setAnswers(cameras);
                }
            }
        }
        return step;
    }

    /**
     * Builds one Camera2 per Camera node, taking the window attribute and all Vector descendants.
     * For example, a Camera with window="main" and two Vector children gives one Camera2 whose
     * window is "main" and whose vector list has two entries.
     */
    public List<Camera2> parseCameraViews(NodeList nodes) {
        List<Camera2> list = new ArrayList<>();
        Camera2 ee = new Camera2();
        for (int i = 0; i < nodes.getLength(); i++) {
            Camera2 e = new Camera2();
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                NamedNodeMap nnm = element.getAttributes();
                for (int j = 0; j < nnm.getLength(); j++) {
                    Node n = nnm.item(j);
                    if ("window".equals(n.getNodeName())) {
                        e.setWindow(n.getNodeValue());
                    }
                }
                // Vector is searched among all descendants, so vectors in nested elements under a
                // Camera also land in this camera's list.
                NodeList nl = element.getElementsByTagName("Vector");
                List<Vector4> v = new ArrayList<>();
                v = parseVectors(nl);
                e.setVectors(v);
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Each element node in the list becomes a full page via parseStepFull, and the result keeps
     * the list's document order.
     */
    public List<Page> parseSteps(NodeList nodes) {
        List<Page> list = new ArrayList<>();
        Page ee = new Page();
        for (int i = 0; i < nodes.getLength(); i++) {
            Page e = new Page();
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                e = parseStepFull(element);
                list.add(e);
            }
        }
        return list;
    }

    /**
     * Full step reader for Exam_Step elements found under StepList. Each recognised direct child
     * fills one page field, often through a setter whose name differs from the element:
     * CameraTransform goes to answers, StartActions to visibles, FailureActions to vectors and
     * Exam_Answers to cameras. A repeated child replaces the value set by an earlier one.
     */
    public Page parseStepFull(Element root) {
        Page step = new Page();
        NamedNodeMap nnm = root.getAttributes();
        for (int j = 0; j < nnm.getLength(); j++) {
            Node n = nnm.item(j);
            if ("name".equals(n.getNodeName())) {
                step.setSubtitle(n.getNodeValue());
            }
            if ("stepType".equals(n.getNodeName())) {
                step.setText(n.getNodeValue());
            }
        }
        NodeList nodeList = root.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element theElement = (Element) node;
                if ("Parts".equals(theElement.getNodeName())) {
                    List<String> paths = new ArrayList<>();
                    // Parts becomes the hotspot list of part path strings taken from the text of
                    // each Part descendant.
                    paths = parseParts(theElement);
                    step.setHotspots(paths);
                } else if ("PartsState".equals(theElement.getNodeName())) {
                    List transforms = new ArrayList<>();
                    transforms = parsePartsState(theElement);
                    step.setTransforms(transforms);
                } else if ("CameraTransform".equals(theElement.getNodeName())) {
                    List<Camera2> cameras = new ArrayList<>();
                    NodeList nodes = theElement.getElementsByTagName("Camera");
                    cameras = parseCameraViews(nodes);
                    step.setAnswers(cameras);
                } else if ("StartActions".equals(theElement.getNodeName())) {
                    List<Hint> hints = new ArrayList<>();
                    // StartActions is read as animation actions, each becoming a Hint.
                    hints = parseAnimationActions(theElement);
                    step.setVisibles(hints);
                } else if ("SuccessAction".equals(theElement.getNodeName())) {
                    // not parsed
                } else if ("FailureActions".equals(theElement.getNodeName())) {
                    List<Scene> scenes = new ArrayList<>();
                    // Each Exam_FailureAttemptAction under FailureActions becomes a Scene holding
                    // its message and callout actions.
                    scenes = parseFailureActions(theElement);
                    step.setVectors(scenes);
                } else if ("StartPartsState".equals(theElement.getNodeName())) {
                    // not parsed
                } else if ("Exam_Dialog".equals(theElement.getNodeName())) {
                    // The dialog's width, height, splitterDis and ensureCorrectNumberSelected
                    // attributes are kept as unparsed strings; a missing one leaves that setter
                    // uncalled.
                    ExamDialog examDialog = new ExamDialog();
                    NamedNodeMap nnm2 = theElement.getAttributes();
                    for (int j = 0; j < nnm2.getLength(); j++) {
                        Node n2 = nnm2.item(j);
                        if ("width".equals(n2.getNodeName())) {
                            examDialog.setWidth(n2.getNodeValue());
                        }
                        if ("height".equals(n2.getNodeName())) {
                            examDialog.setHeight(n2.getNodeValue());
                        }
                        if ("splitterDis".equals(n2.getNodeName())) {
                            examDialog.setSplitterDistance(n2.getNodeValue());
                        }
                        if ("ensureCorrectNumberSelected".equals(n2.getNodeName())) {
                            examDialog.setEnsureCorrectNumberSelected(n2.getNodeValue());
                        }
                    }
                    step.setDialog(examDialog);
                } else if ("Exam_Question".equals(theElement.getNodeName())) {
                    // The question's text, rawText, image and style attributes are copied as
                    // strings, with imageAlignment stored through setTitle.
                    ExamQuestion question = new ExamQuestion();
                    NamedNodeMap nnm2 = theElement.getAttributes();
                    for (int j = 0; j < nnm2.getLength(); j++) {
                        Node n2 = nnm2.item(j);
                        if ("text".equals(n2.getNodeName())) {
                            question.setText(n2.getNodeValue());
                        }
                        if ("rawText".equals(n2.getNodeName())) {
                            question.setRawText((n2.getNodeValue()));
                        }
                        if ("imageAlignment".equals(n2.getNodeName())) {
                            question.setTitle((n2.getNodeValue()));
                        }
                        if ("imageGuid".equals(n2.getNodeName())) {
                            question.setImageGuid(n2.getNodeValue());
                        }
                        if ("imageName".equals(n2.getNodeName())) {
                            question.setImageName(n2.getNodeValue());
                        }
                        if ("textMargin".equals(n2.getNodeName())) {
                            question.setTextMargin((n2.getNodeValue()));
                        }
                        if ("backgroundColor".equals(n2.getNodeName())) {
                            question.setBackgroundColor((n2.getNodeValue()));
                        }
                    }
                    step.setQuestion(question);
                } else if ("Exam_Answers".equals(theElement.getNodeName())) {
                    List<ExamAnswer> answers = new ArrayList<>();
                    // Answers are collected from every Exam_Answer at any depth under
                    // Exam_Answers.
                    answers = parseAnswers(theElement);
                    step.setCameras(answers);
                }
            }
        }
        return step;
    }

    /**
     * Builds one ExamAnswer per Exam_Answer element, copying the correct, text and feedback
     * attributes as strings. The correct flag is not interpreted here, so any value the file holds
     * is passed on unchanged.
     */
    public List<ExamAnswer> parseAnswers(Element root) {
        List<ExamAnswer> answers = new ArrayList<>();
        ExamAnswer answer = new ExamAnswer();
        NodeList nodes = root.getElementsByTagName("Exam_Answer");
        for (int i = 0; i < nodes.getLength(); i++) {
            ExamAnswer e = new ExamAnswer();
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                NamedNodeMap nnm = element.getAttributes();
                for (int j = 0; j < nnm.getLength(); j++) {
                    Node n = nnm.item(j);
                    if ("correct".equals(n.getNodeName())) {
                        e.setCorrect(n.getNodeValue());
                    }
                    if ("text".equals(n.getNodeName())) {
                        e.setText(n.getNodeValue());
                    }
                    if ("feedback".equals(n.getNodeName())) {
                        e.setFeedback(n.getNodeValue());
                    }
                }
                answers.add(e);
            }
        }
        return answers;
    }

    /**
     * Each Exam_FailureAttemptAction anywhere under root becomes one Scene through
     * parseFailureAction, in document order.
     */
    public List<Scene> parseFailureActions(Element root) {
        List<Scene> list = new ArrayList<>();
        Scene ee = new Scene();
        NodeList nodes = root.getElementsByTagName("Exam_FailureAttemptAction");
        for (int i = 0; i < nodes.getLength(); i++) {
            Scene e = new Scene();
            Node node = nodes.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element element = (Element) node;
                e = parseFailureAction(element);
                list.add(e);
            }
        }
        return list;
    }

    /**
     * The resetToStartState attribute is stored as the scene name. Only direct Exam_MsgAction and
     * Exam_CalloutAction children are read, and they go into two separate lists, so the relative
     * order of message and callout actions across the two kinds is not kept.
     */
    public Scene parseFailureAction(Element root) {
        Scene scene = new Scene();
        List<MessageAction> messageActions = new ArrayList<>();
        List<CalloutAction> calloutActions = new ArrayList<>();
        NamedNodeMap nnm = root.getAttributes();
        for (int j = 0; j < nnm.getLength(); j++) {
            Node n = nnm.item(j);
            if ("resetToStartState".equals(n.getNodeName())) {
                scene.setName((n.getNodeValue()));
            }
        }
        NodeList nodeList = root.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element theElement = (Element) node;
                if ("Exam_MsgAction".equals(theElement.getNodeName())) {
                    MessageAction messageAction = new MessageAction();
                    messageAction = parseMsgAction(theElement);
                    messageActions.add(messageAction);
                } else if ("Exam_CalloutAction".equals(theElement.getNodeName())) {
                    CalloutAction calloutAction = new CalloutAction();
                    calloutAction = parseCalloutAction(theElement);
                    calloutActions.add(calloutAction);
                }
            }
        }
        // Both lists are set even when empty, so a failure action with no children still carries
        // two empty lists rather than unset fields.
        scene.setMessageActions(messageActions);
        scene.setCalloutActions(calloutActions);
        return scene;
    }

    /**
     * Reads actionType and name, then makes one Callout per Callouts descendant, holding its
     * duration attribute and the text of each CalloutID beneath it.
     */
    public CalloutAction parseCalloutAction(Element root) {
        CalloutAction action = new CalloutAction();       
        NamedNodeMap nnm2 = root.getAttributes();
        for (int j = 0; j < nnm2.getLength(); j++) {
            Node n2 = nnm2.item(j);
            if ("actionType".equals(n2.getNodeName())) {
                action.setActionType(n2.getNodeValue());
            }

            if ("name".equals(n2.getNodeName())) {
                action.setName(n2.getNodeValue());
            }
        }
        // Callouts is matched at any depth, and CalloutID below is matched at any depth inside
        // each Callouts element, so an ID nested inside an inner Callouts element is counted for
        // both the outer and the inner callout.
        NodeList nl = root.getElementsByTagName("Callouts");
        List<Callout> callouts = new ArrayList<>();
        for (int i = 0; i < nl.getLength(); i++) {
            Node nd = nl.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nd;
                Callout callout = new Callout();
                
                NamedNodeMap nnm4 = e.getAttributes();
                for (int l = 0; l < nnm4.getLength(); l++) {
                    Node n4 = nnm4.item(l);
                    if ("duration".equals(n4.getNodeName())) {
                        callout.setDuration(n4.getNodeValue());
                    }
                }
                NodeList nl2 = e.getElementsByTagName("CalloutID");
                List<String> calloutIDs = new ArrayList<>();
                for (int a = 0; a < nl2.getLength(); a++) {
                    Node nd2 = nl2.item(a);
                    if (nd2.getNodeType() == Node.ELEMENT_NODE) {
                        Element e2 = (Element) nd2;
                        // Each CalloutID must hold text: an empty element has no first child, and
                        // getFirstChild would return null, so getNodeValue throws a
                        // NullPointerException.
                        calloutIDs.add(e2.getFirstChild().getNodeValue());
                    }
                }
                callout.setCalloutIds(calloutIDs);
                callouts.add(callout);
            }
        }
        action.setCallouts(callouts);
        return action;
    }

    /**
     * Reads actionType and name, then gathers the text of every MessageBody descendant in document
     * order.
     */
    public MessageAction parseMsgAction(Element root) {
        MessageAction messageAction = new MessageAction();
        NamedNodeMap nnm = root.getAttributes();
        for (int j = 0; j < nnm.getLength(); j++) {
            Node n = nnm.item(j);
            if ("actionType".equals(n.getNodeName())) {
                messageAction.setActionType((n.getNodeValue()));
            }
            if ("name".equals(n.getNodeName())) {
                messageAction.setName((n.getNodeValue()));
            }
        }
        NodeList nl2 = root.getElementsByTagName("MessageBody");
        List<String> messageBodies = new ArrayList<>();
        for (int a = 0; a < nl2.getLength(); a++) {
            Node nd2 = nl2.item(a);
            if (nd2.getNodeType() == Node.ELEMENT_NODE) {
                Element e2 = (Element) nd2;
                // Only the first child node's value is taken, so a MessageBody whose text is split
                // by markup or a comment keeps only its first piece; an empty MessageBody has no
                // first child and makes this line throw.
                messageBodies.add(e2.getFirstChild().getNodeValue());
            }
        }
        messageAction.setMessageBodies(messageBodies);
        return messageAction;
    }

    /**
     * Each Exam_AnimationAction under root becomes a Hint: actionType goes to the title, name to
     * the text, and the texts of its AnimationID descendants to the bodies.
     */
    public List<Hint> parseAnimationActions(Element root) {
        List<Hint> hints = new ArrayList<>();
        Hint hint = new Hint();
        // getElementsByTagName returns only element nodes, so the type check below always passes
        // and one Hint is added per matched action.
        NodeList nl = root.getElementsByTagName("Exam_AnimationAction");
        for (int i = 0; i < nl.getLength(); i++) {
            hint = new Hint();
            Node nd = nl.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nd;
                NamedNodeMap nnm2 = e.getAttributes();
                for (int j = 0; j < nnm2.getLength(); j++) {
                    Node n2 = nnm2.item(j);
                    if ("actionType".equals(n2.getNodeName())) {
                        hint.setTitle((n2.getNodeValue()));
                    }
                    if ("name".equals(n2.getNodeName())) {
                        hint.setText((n2.getNodeValue()));
                    }
                }
                NodeList nl2 = e.getElementsByTagName("AnimationID");
                List<String> animationIDs = new ArrayList<>();
                for (int a = 0; a < nl2.getLength(); a++) {
                    Node nd2 = nl2.item(a);
                    if (nd2.getNodeType() == Node.ELEMENT_NODE) {
                        Element e2 = (Element) nd2;
                        animationIDs.add(e2.getFirstChild().getNodeValue());
                    }
                }
                hint.setBodies(animationIDs);
            }
            hints.add(hint);
        }
        return hints;
    }

    /**
     * Returns a raw list with one entry per recognised direct child, in document order: PartsIn
     * gives a List of Window2, PartsTransform a List of Transform, PartsVisibility a List of
     * Visible, and CameraTransform a List of Camera2. Callers must check each entry's element type
     * before casting, because entries of different kinds are mixed in one list.
     */
    public List parsePartsState(Element root) {
        List list = new ArrayList<>();
        NodeList nodeList = root.getChildNodes();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node node = nodeList.item(i);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                Element theElement = (Element) node;
                if ("PartsIn".equals(theElement.getNodeName())) {

                    list.add(parseWindows(theElement));
                } else if ("PartsTransform".equals(theElement.getNodeName())) {

                    list.add(parseTransforms(theElement));
                } else if ("PartsVisibility".equals(theElement.getNodeName())) {

                    list.add(parseVisibility(theElement));
                } else if ("CameraTransform".equals(theElement.getNodeName())) {

                    list.add(parseCameraViews(theElement.getElementsByTagName("Camera")));
                }
            }
        }
        return list;
    }

    /**
     * Each Visible element contributes its path attribute and its text content, kept as the
     * visibility value string; an empty Visible element has no first child and makes the text read
     * throw.
     */
    public List<Visible> parseVisibility(Element root) {

        List<Visible> visibles = new ArrayList<>();
        Visible vis = new Visible();
        NodeList nl = root.getElementsByTagName("Visible");
        for (int i = 0; i < nl.getLength(); i++) {
            vis = new Visible();
            Node nd = nl.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nd;
                NamedNodeMap nnm = e.getAttributes();
                for (int j = 0; j < nnm.getLength(); j++) {
                    Node n = nnm.item(j);
                    if ("path".equals(n.getNodeName())) {
                        vis.setPath((n.getNodeValue()));

                    }
                }
                // The element's text, for example "true" in <Visible path="a/b">true</Visible>, is
                // stored unparsed.
                vis.setVisible(e.getFirstChild().getNodeValue());
                visibles.add(vis);
            }
        }
        return visibles;
    }

    /**
     * Builds one Transform per Trans element under root, pairing its path attribute with the
     * Vector descendants read by parseVectors.
     */
    public List<Transform> parseTransforms(Element root) {
        List<Transform> transforms = new ArrayList<>();
        Transform tLocal = new Transform();
        // Trans is matched at any depth, so Trans elements nested inside another Trans become
        // separate transforms, and their vectors also appear in the outer transform's list.
        NodeList nl = root.getElementsByTagName("Trans");
        for (int i = 0; i < nl.getLength(); i++) {
            tLocal = new Transform();
            Node nd = nl.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nd;

                NamedNodeMap nnm = e.getAttributes();
                for (int j = 0; j < nnm.getLength(); j++) {
                    Node n = nnm.item(j);
                    if ("path".equals(n.getNodeName())) {
                        tLocal.setPath((n.getNodeValue()));
                    }
                }
                NodeList nl2 = e.getElementsByTagName("Vector");
                List<Vector4> vectors = new ArrayList<>();
                vectors = parseVectors(nl2);
                tLocal.setVectors(vectors);
                transforms.add(tLocal);
            }
        }
        return transforms;
    }

    /**
     * Builds one Window2 per Window descendant, holding its name attribute and the text of each
     * Path inside it, in document order.
     */
    public List<Window2> parseWindows(Element root) {
        List<Window2> windows = new ArrayList<>();
        Window2 window = new Window2();
        NodeList nl = root.getElementsByTagName("Window");
        for (int i = 0; i < nl.getLength(); i++) {
            window = new Window2();
            Node nd = nl.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nd;
                if ("Window".equals(e.getNodeName())) {
                    NamedNodeMap nnm = e.getAttributes();
                    for (int j = 0; j < nnm.getLength(); j++) {
                        Node n = nnm.item(j);
                        if ("name".equals(n.getNodeName())) {
                            window.setName(n.getNodeValue());
                        }
                    }

                    List<String> pathList = new ArrayList<>();
                    NodeList nl2 = e.getElementsByTagName("Path");
                    for (int a = 0; a < nl2.getLength(); a++) {
                        Node nd2 = nl2.item(a);
                        if (nd2.getNodeType() == Node.ELEMENT_NODE) {
                            Element e2 = (Element) nd2;
                            // A Path element without text has no first child, so this read throws
                            // a NullPointerException and aborts the whole document parse.
                            pathList.add(e2.getFirstChild().getNodeValue());
                        }
                    }
                    window.setPaths(pathList);
                    windows.add(window);
                }
            }
        }
        return windows;
    }

    /**
     * Collects the text of every Part descendant as a path string; each Part must contain text for
     * the same first-child reason as in the other readers.
     */
    public List<String> parseParts(Element root) {
        List<String> partPaths = new ArrayList<>();
        NodeList nl = root.getElementsByTagName("Part");
        for (int i = 0; i < nl.getLength(); i++) {
            Node nd = nl.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nd;
                partPaths.add(e.getFirstChild().getNodeValue());
            }
        }
        return partPaths;
    }

    /**
     * Converts Vector elements to Vector4 objects whose x, y, z and w are kept as the raw
     * attribute strings. For example, <Vector x="1" y="0" z="0" w="1"/> gives a Vector4 holding
     * "1", "0", "0" and "1".
     */
    public List<Vector4> parseVectors(NodeList nl) {

        List<Vector4> transForms = new ArrayList<Vector4>();
        Vector4 vector4 = new Vector4();

        for (int i = 0; i < nl.getLength(); i++) {
            vector4 = new Vector4();
            Node nd = nl.item(i);
            if (nd.getNodeType() == Node.ELEMENT_NODE) {
                Element e = (Element) nd;
                NamedNodeMap nnm = e.getAttributes();
                // A missing component leaves its setter uncalled rather than defaulting to zero,
                // so a three-attribute vector still yields a Vector4 with w unset.
                for (int j = 0; j < nnm.getLength(); j++) {
                    Node n = nnm.item(j);
                    if ("x".equals(n.getNodeName())) {
                        vector4.setX((n.getNodeValue()));
                    }
                    if ("y".equals(n.getNodeName())) {
                        vector4.setY((n.getNodeValue()));
                    }
                    if ("z".equals(n.getNodeName())) {
                        vector4.setZ((n.getNodeValue()));
                    }
                    if ("w".equals(n.getNodeName())) {
                        vector4.setW((n.getNodeValue()));

                    }
                }

                // Every element node yields an entry, even one with no recognised attributes, so
                // the output count equals the number of Vector elements in the list.
                transForms.add(vector4);
            }
        }
        return transForms;

    }
}
