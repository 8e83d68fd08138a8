<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>文件管理</title>
</head>
<body>
<form id="uploadForm">
    <input type="file" name="file">
    <input type="text" name="file_discription" placeholder="描述">
    <button type="submit">上传</button>
</form>
<ul id="files"></ul>
<script>
var fileInfoIds = "${(fileInfoIds!'')?js_string}";

function showFiles(files) {
    files.forEach(function (file) {
        var item = document.createElement("li"), link = document.createElement("a");
        link.href = "download/" + file.id;
        link.textContent = file.name;
        item.appendChild(link);
        item.appendChild(document.createTextNode(" " + file.description));
        document.getElementById("files").appendChild(item);
    });
}

function post(url, body, done) {
    var xhr = new XMLHttpRequest();
    xhr.open("POST", url);
    xhr.onload = function () { done(JSON.parse(xhr.responseText)); };
    xhr.send(body);
}

if (fileInfoIds) {
    post("find", new URLSearchParams({ids: fileInfoIds}), showFiles);
}
document.getElementById("uploadForm").onsubmit = function (event) {
    event.preventDefault();
    post("upload", new FormData(this), function (file) {
        if (file) showFiles([file]);
    });
};
</script>
</body>
</html>
